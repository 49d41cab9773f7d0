/*
 * Runs PayTaskPresenter and a store presenter against the server. An order is created, a store
 * purchase is verified for it, a reused purchase is refused and a purchase made outside the game
 * is rewarded to the role. The second test keeps a store result locally while the server is
 * offline and uploads it later. The analytics presenters are started first, so the paid order can
 * be checked in Adjust and Firebase.
 */
package com.prinoren.task

import android.app.Application
import com.adjust.sdk.Adjust
import com.google.firebase.analytics.FirebaseAnalytics
import com.prinoren.adjust.AdjustPresenter
import com.prinoren.catap.CatapPlayPresenter
import com.prinoren.core.app.BaseSdkApplication
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.firebase.FirebasePresenter
import com.prinoren.server.SdkServer
import com.prinoren.task.TaskServer.await
import com.prinoren.task.TaskServer.payment
import com.prinoren.task.TaskServer.purchase
import com.prinoren.task.TaskServer.server
import com.prinoren.task.TaskServer.upload
import com.prinoren.task.TaskServer.waitUntil
import com.prinoren.task.inf.IStorePayPresenter
import com.prinoren.task.inf.StoreGoodsType
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseSdkApplication::class)
class PayTaskPresenterTest {
    @Test
    fun anOrderIsMadeAndItsPurchaseAndAnOutsidePurchaseAreVerified() {
        val app: Application = RuntimeEnvironment.getApplication()
        // Both analytics presenters start from the application, so the paid order is reported to
        // them.
        AdjustPresenter.instance.onApplicationCreate(app)
        FirebasePresenter.instance.onApplicationCreate(app)
        val login = TaskServer.loginWithRole("device-pay")
        val order = await { PayTaskPresenter.createOrder(payment(login)) }
        assertTrue(order.res.isSuccess)
        assertEquals("gem_60", order.goodsId)
        // The server's order records the currency USD.
        assertEquals("USD", server.pay.orders[order.platformOrderId]!!.currency)

        val bought = upload(purchase("gem_60"))
        val paid = await {
            // Reports the order's purchase as a success with amount 499 in USD.
            PayTaskPresenter.inGamePayNotify(
                StoreGoodsType.INAPP, order.platformOrderId, CommonStatusCode.SUCCESS.code, "gem_60", 499, "USD", bought, ""
            )
        }
        assertTrue(paid.res.isSuccess)
        assertEquals(499, paid.amount)
        // the paid order reaches both analytics
        assertEquals(order.platformOrderId, Adjust.trackedEvents.last().orderId)
        // The amount 499 reaches Adjust as revenue 4.99, with the platform order id as its order
        // id.
        assertEquals(4.99, Adjust.trackedEvents.last().revenue!!, 0.0)
        assertEquals("purchase", FirebaseAnalytics.getInstance(app).loggedEvents.last().first)
        // the same purchase pays no second order
        val second = await { PayTaskPresenter.createOrder(payment(login)) }
        // The purchase already paid the first order, so the second order's notify fails.
        assertFalse(await {
            PayTaskPresenter.inGamePayNotify(StoreGoodsType.INAPP, second.platformOrderId, 0, "gem_60", 499, "USD", bought, "")
        }.res.isSuccess)

        val reward = await {
            // A PRE purchase with no order; its reward is kept under the platform uid followed by
            // s1 and r1.
            PayTaskPresenter.outsideGamePayNotify(StoreGoodsType.PRE, 0, "pre_reward", upload(purchase("pre_reward")), "sign-1")
        }
        assertTrue(reward.res.isSuccess)
        assertEquals(listOf("pre_reward"), server.pay.rewards["${login.platformUId}/s1/r1"])
    }

    @Test
    fun aStorePurchaseIsKeptLocallyUntilTheServerHasVerifiedIt() {
        val login = TaskServer.loginWithRole("device-record")
        val order = await { PayTaskPresenter.createOrder(payment(login)) }
        val store: IStorePayPresenter = CatapPlayPresenter
        // Offline, the verify cannot reach the server, so the store result stays in the local
        // record.
        server.offline = true
        await { store.onStorePayResult(order.platformOrderId, "gem_60", 0, null, purchase("gem_60"), "") }
        // One order is kept, with the order id, 499 and USD.
        val kept = store.getAllInGameOrders().single()
        assertEquals(order.platformOrderId, kept.platformOrderId)
        assertEquals(499, kept.purchaseAmount)
        assertEquals("USD", kept.purchaseCurrency)

        server.offline = false
        // Back online, the upload sends the record. It leaves the local list once the server has
        // verified it, and the order's status becomes 0.
        store.uploadLocalRecord()
        waitUntil { store.getAllInGameOrders().none() }
        assertEquals(0, server.pay.orders[order.platformOrderId]!!.status)
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = SdkServer.stop()
    }
}
