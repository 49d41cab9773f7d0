/*
 * Runs CatapPlayPresenter's payment flow against the billing client and the shared test servers.
 * Before each test, an activity is registered, store billing is started and SKU details are
 * queried, with the main looper idled so the answers arrive. setTestPurchase(null) makes a billing
 * flow end cancelled, and a product id makes it buy that product. await blocks on a presenter call
 * until its result arrives. The checks cover the result code, the server's order status and
 * whether any purchase is left unconsumed; the shared server is stopped once, after all tests.
 */
package com.prinoren.catap

import android.app.Activity
import android.os.Looper
import com.appcoins.sdk.billing.AppcoinsBillingClient
import com.prinoren.core.app.BaseSdkApplication
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.server.SdkServer
import com.prinoren.task.TaskServer
import com.prinoren.task.TaskServer.await
import com.prinoren.task.TaskServer.payment
import com.prinoren.task.TaskServer.server
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseSdkApplication::class)
class CatapPlayPresenterTest {
    private lateinit var activity: Activity

    @Before
    fun connect() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ContextUtil.addActivity(activity, true)
        CatapPlayPresenter.initStorePay()
        // Queries details for pre_reward, gem_60 and gift_pack; the tests buy only gem_60.
        CatapPlayPresenter.querySkuDetails(arrayOf("pre_reward"), arrayOf("gem_60"), arrayOf("gift_pack"), null)
        // Idling delivers the billing connection and query answers posted to the main thread
        // before a test starts paying.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aBillingFlowEndsCancelledByDefault() {
        AppcoinsBillingClient.setTestPurchase(null)
        val login = TaskServer.loginWithRole("device-catap-cancel")
        val result = await { CatapPlayPresenter.pay(activity, payment(login)) }
        assertEquals(CommonStatusCode.CANCEL.code, result.code)
        // The server keeps the order under the result's platform order id and stores the cancel
        // code as its status.
        assertEquals(CommonStatusCode.CANCEL.code, server.pay.orders[result.platformOrderId]!!.status)
        // a late second cancel of that order is not the next pay's result
        await { CatapPlayPresenter.onStorePayResult(null, null, CommonStatusCode.CANCEL.code) }
        AppcoinsBillingClient.setTestPurchase("gem_60")
        assertEquals(CommonStatusCode.SUCCESS.code, await { CatapPlayPresenter.pay(activity, payment(login)) }.code)
    }

    @Test
    fun aTestPurchaseIsConsumedVerifiedAndReportedAsSuccess() {
        AppcoinsBillingClient.setTestPurchase("gem_60")
        val login = TaskServer.loginWithRole("device-catap-paid")
        val first = await { CatapPlayPresenter.pay(activity, payment(login)) }
        assertEquals(CommonStatusCode.SUCCESS.code, first.code)
        assertEquals("ext-1", first.gameExt)
        // The server records status 0 for this verified order.
        assertEquals(0, server.pay.orders[first.platformOrderId]!!.status)
        // No purchase is left unconsumed once the pay has finished.
        assertTrue(CatapPlayPresenter.getAllInGameOrders().none())
        // consumed: the same product can be bought again
        val second = await { CatapPlayPresenter.pay(activity, payment(login)) }
        assertEquals(CommonStatusCode.SUCCESS.code, second.code)
    }

    companion object {
        /**
         * JvmStatic turns the companion function into a static method, which JUnit requires for
         * AfterClass.
         */
        @JvmStatic
        @AfterClass
        fun stopServer() = SdkServer.stop()
    }
}
