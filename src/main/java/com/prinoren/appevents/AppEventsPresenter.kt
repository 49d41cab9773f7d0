package com.prinoren.appevents

import android.content.Context
import com.prinoren.core.common.inf.ILogEventPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ReflectUtil
import com.prinoren.web.play.R

/**
 * Hands every analytics event and purchase to each ILogEventPresenter among the classes that
 * sdk_game_lifecycle names (Adjust and Firebase), and turns the SDK's pay steps into events. A
 * presenter that fails is logged and skipped, so the others and the pay flow go on.
 */
object AppEventsPresenter : ILogEventPresenter {

    @JvmStatic
    fun getInstance() = this

    private val presenters: List<ILogEventPresenter> by lazy {
        ContextUtil.getApplicationContext().resources.getStringArray(R.array.sdk_game_lifecycle).mapNotNull {
            ReflectUtil.getClassInstance(it) as? ILogEventPresenter
        }
    }

    override fun logEvent(context: Context, eventName: String, eventToken: String?, extendParams: Map<String, String>?) {
        forEachPresenter { it.logEvent(context, eventName, eventToken, extendParams) }
    }

    override fun logPurchase(
        context: Context, eventName: String, orderId: String,
        valToSum: Double, currency: String, extendParams: Map<String, String>?
    ) {
        forEachPresenter { it.logPurchase(context, eventName, orderId, valToSum, currency, extendParams) }
    }

    /** A platform order was created. */
    fun onCheckOutOrder() = logEvent(ContextUtil.getApplicationContext(), "checkout")

    /**
     * The server verified a paid order. A test order is no revenue: it is logged as test_purchase
     * without revenue.
     */
    fun onPaySucceeded(isTestOrder: Boolean, platformOrderId: String?, amount: Double, currency: String) {
        val context = ContextUtil.getApplicationContext()
        if (isTestOrder) {
            logEvent(context, "test_purchase", null,
                mapOf("orderId" to (platformOrderId ?: ""), "amount" to amount.toString(), "currency" to currency))
        } else {
            logPurchase(context, "purchase", platformOrderId ?: "", amount, currency)
        }
    }

    /** A pre-registration reward is being claimed. */
    fun onPreRegistration() = logEvent(ContextUtil.getApplicationContext(), "pre_registration")

    /** A gift purchase made outside the game is being claimed. */
    fun onGift() = logEvent(ContextUtil.getApplicationContext(), "gift")

    /** The server granted the pre-registration reward. */
    fun onPreRegistrationOrder() = logEvent(ContextUtil.getApplicationContext(), "pre_registration_order")

    private fun forEachPresenter(block: (ILogEventPresenter) -> Unit) {
        presenters.forEach {
            try {
                block(it)
            } catch (e: Exception) {
                MgLog.e("${it.javaClass.simpleName} failed to log: $e")
            }
        }
    }
}
