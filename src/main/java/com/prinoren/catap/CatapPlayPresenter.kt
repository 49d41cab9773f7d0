/*
 * Routes store payment calls from the shared payment interface to CatapStorePresenter through a
 * single shared object. initStorePay connects the billing client. prePay stamps this channel's id
 * onto the PaymentInfo and then hands off to the interface's default prePay. launchStorePay starts
 * the billing flow on the game activity with the order's goods, user and order ids. SKU queries
 * pass straight through.
 */
package com.prinoren.catap

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.prinoren.core.common.inf.IGameLifecycle
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.inf.IStorePayPresenter
import kotlin.jvm.JvmStatic

object CatapPlayPresenter : IGameLifecycle, IStorePayPresenter {
    override var payChannelId: Int = 1141

    private val instance = this

    @JvmStatic
    fun getInstance() = instance

    override fun initStorePay() {
        CatapStorePresenter.connectBillingClient()
    }

    override fun prePay(
        activity: Activity,
        paymentInfo: PaymentInfo,
        preCallback: (Activity, PaymentInfo) -> Unit
    ) {
        // Set before delegating so the PaymentInfo passed on to the default prePay already carries
        // this channel's id.
        paymentInfo.payChannelId = payChannelId
        super.prePay(activity, paymentInfo, preCallback)
    }

    override suspend fun launchStorePay(activity: Activity, paymentInfo: PaymentInfo, notifyUrl: String?) {
        CatapStorePresenter.launchBillingFlow(
            ContextUtil.getGameActivity(),
            paymentInfo.goodsId,
            paymentInfo.platformUId,
            paymentInfo.platformOrderId
        )
    }

    override fun querySkuDetailsInternal(inAppSkuList: List<String>, subSkuList: List<String>) {
        CatapStorePresenter.querySkuDetailsInternal(inAppSkuList, subSkuList)
    }

    private fun isAppCoinsWalletInstalled(activity: Activity): Boolean {
        val pkgManager = activity.applicationContext
            .packageManager

        val appsIntent = Intent(Intent.ACTION_VIEW)
        val resolveInfo = appsIntent.resolveActivity(pkgManager)

        // True only when some app resolves a bare ACTION_VIEW intent and the wallet package is
        // found; a missing package surfaces as NameNotFoundException and yields false.
        return if (resolveInfo != null) {
            try {
                pkgManager.getPackageInfo(
                    "com.appcoins.wallet",
                    PackageManager.GET_ACTIVITIES
                )
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        } else false
    }
}
