package com.prinoren.task

import com.prinoren.core.app.BaseSdkApplication
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.server.SdkServer
import com.prinoren.task.TaskServer.await
import com.prinoren.task.TaskServer.payment
import com.prinoren.task.TaskServer.purchase
import com.prinoren.task.TaskServer.server
import com.prinoren.task.TaskServer.upload
import com.prinoren.task.inf.StoreGoodsType
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseSdkApplication::class)
class UserVipTaskTest {
    @Test
    fun aDeviceSignsInAsTheSameGuestWithNewTokens() {
        server
        BasicInfo.instance.deviceId = "device-guest"
        val first = await { UserTaskPresenter.guestLogin() }
        val again = await { UserTaskPresenter.guestLogin() }
        assertTrue(first.res.isSuccess)
        assertEquals(first.platformUId, again.platformUId)
        assertNotEquals(first.authToken, again.authToken)
        assertFalse(first.isNoNeedBind)
    }

    @Test
    fun vipPointsAreWhatTheRolesPaidOrdersCameTo() {
        val login = TaskServer.loginWithRole("device-vip")
        val order = await { PayTaskPresenter.createOrder(payment(login)) }
        await { PayTaskPresenter.inGamePayNotify(StoreGoodsType.INAPP, order.platformOrderId, 0, "gem_60", 499, "USD", upload(purchase("gem_60")), "") }
        val points = await { VipTaskPresenter.getVipPoint() }
        assertTrue(points.res.isSuccess)
        assertEquals(4.99f, points.vipPoints, 0.001f)
    }

    @Test
    fun aGiftCodeTakesABoundEmailAndStaysTheRoles() {
        val login = TaskServer.loginWithRole("device-gift")
        assertEquals(SdkServer.CONFLICT, await { VipTaskPresenter.getGift() }.res.code)
        server.accounts.byUid[login.platformUId]!!.email = "ann@example.com"
        val gift = await { VipTaskPresenter.getGift() }
        assertTrue(gift.res.isSuccess)
        assertEquals(gift.giftCode, await { VipTaskPresenter.getGift() }.giftCode)
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = SdkServer.stop()
    }
}
