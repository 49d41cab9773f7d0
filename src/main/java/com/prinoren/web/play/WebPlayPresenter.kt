/*
 * Handles payment for a web-shop channel. pay creates an order with the logged-in platform token
 * and opens the returned address in the SDK webview. It then reports a finished status at once
 * instead of waiting for a purchase result. prePay stamps the channel id onto the payment before
 * delegating. The store launch, init and SKU query hooks do nothing.
 */
package com.prinoren.web.play

import android.app.Activity
import android.text.TextUtils

import com.prinoren.core.common.inf.IGameLifecycle
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.PayTaskPresenter
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.inf.IStorePayPresenter
import com.prinoren.task.inf.StorePayResult
import com.prinoren.ui.SdkUiPresenter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * WebPlay栏目商城
 */
object WebPlayPresenter : IGameLifecycle, IStorePayPresenter {

	private val instance = this

	@JvmStatic
	fun getInstance() = instance

	/**
	 * The default of 1101 is written into each payment by prePay.
	 */
	override var payChannelId: Int = 1101

	override fun prePay(
		activity: Activity,
		paymentInfo: PaymentInfo,
		preCallback: (Activity, PaymentInfo) -> Unit
	) {
		paymentInfo.payChannelId = payChannelId
		super.prePay(activity, paymentInfo, preCallback)
	}

	override suspend fun pay(activity: Activity, paymentInfo: PaymentInfo): StorePayResult {
		paymentInfo.let {
			// The `!!` throws a NullPointerException when no login result has been posted, so a
			// login must come first.
			it.platformToken = CommonDataDepot.loginResultLiveData.value!!.platformToken
			val createOrderResult = PayTaskPresenter.createOrder(it)

			// isEmpty is true for both null and "". In that case the failure status is returned
			// with no platform order id, and no webview is opened.
			if (TextUtils.isEmpty(createOrderResult.webPlayAddress)) {
				return StorePayResult(
					it.platformUId,
					null,
					WebPlayStatusCode.FAIL_PLAY_NU_URL.code,
					WebPlayStatusCode.FAIL_PLAY_NU_URL.des,
					it.gameOrderId,
					it.gameExt
				)
			}

			createOrderResult.webPlayAddress?.also { url ->
				RunnableHandler.runOnUiThread {
					SdkUiPresenter.getInstance().showWebview(url)
				}
			}
		}

		// This point is reached only when an address existed. The finished status is returned
		// whether or not the player completes the purchase.
		return withContext(Dispatchers.IO) {
			payCallback(paymentInfo = paymentInfo)
		}
	}

	/**
	 * The payment goes on in the web shop, whose result reaches the game server, not the SDK:
	 * the game is told to let the player finish it there.
	 */
	private fun payCallback(paymentInfo: PaymentInfo): StorePayResult {
		return StorePayResult(
			paymentInfo.platformUId,
			paymentInfo.platformOrderId,
			WebPlayStatusCode.PLAY_FINISH.code,
			WebPlayStatusCode.PLAY_FINISH.des,
			paymentInfo.gameOrderId,
			paymentInfo.gameExt
		)
	}

	override suspend fun launchStorePay(activity: Activity, paymentInfo: PaymentInfo, notifyUrl: String?) {
	}

	override fun initStorePay() {
	}

	override fun querySkuDetailsInternal(inAppSkuList: List<String>, subSkuList: List<String>) {
	}
}
