/*
 * Runs InitTaskPresenter.sdkInit and the heartbeat against the server and checks what the device
 * and the server hold afterwards. The first test covers the returned config, the device id the
 * init makes and stores, and the later upload of the ad id. The second starts the heartbeat from
 * an init result with a resumed activity, counts the server's beats and checks that they stop on
 * cancel.
 */
package com.prinoren.task

import android.app.Activity
import com.prinoren.core.app.BaseSdkApplication
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.server.SdkServer
import com.prinoren.task.TaskServer.await
import com.prinoren.task.TaskServer.server
import com.prinoren.task.TaskServer.waitUntil
import com.prinoren.task.bean.request.ReqInitData
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseSdkApplication::class)
class InitTaskPresenterTest {
    @Test
    fun initMakesADeviceIdWhenNoneComesAndUploadsTheAdIdOnceAdjustHasIt() {
        // With no device id set, the init must make one.
        BasicInfo.instance.deviceId = null
        val config = await { InitTaskPresenter.sdkInit(ReqInitData()) }
        assertTrue(config.res.isSuccess)
        assertEquals(server.operate.heartbeatInterval, config.heartbeatInterval)
        assertArrayEquals(arrayOf("gem_60", "gem_300"), config.goods!!.inapp)
        val deviceId = BasicInfo.instance.deviceId!!
        // The new id is 32 characters long and is kept under adDeviceId in encoded, compressed
        // form.
        assertEquals(32, deviceId.length)
        assertEquals(deviceId, Base64Coder.decodeAndUnCompress(SharedPreferencesUtils.getString("adDeviceId"), true))
        // The ad id still has to be uploaded, so this flag is set.
        assertEquals(true, SharedPreferencesUtils.getBoolean("KEY_NEED_UPDATE_ADID", false))

        // Once the Adjust id is in shared preferences, the upload runs, the flag clears and the
        // server maps the device to that id.
        SharedPreferencesUtils.setString("MgAdjustId", "adid-1")
        waitUntil { SharedPreferencesUtils.getBoolean("KEY_NEED_UPDATE_ADID", false) == false }
        assertEquals("adid-1", server.operate.devices[deviceId])
    }

    @Test
    fun theHeartbeatBeatsAtTheServersIntervalWhileInTheForegroundUntilCancelled() {
        // The server's interval is lowered; sdkInit copies it into the config that the heartbeat
        // starts from.
        server.operate.heartbeatInterval = 1
        SharedPreferencesUtils.setString("MgAdjustId", "adid-2")
        val login = TaskServer.loginWithRole("device-heartbeat")
        CommonDataDepot.configLiveData.value = await { InitTaskPresenter.sdkInit(ReqInitData()) }
        // A resumed activity puts the game in the foreground, which the heartbeat needs.
        Robolectric.buildActivity(Activity::class.java).setup()
        val account = server.accounts.byUid[login.platformUId]!!

        HeartbeatPresenter.startHeartbeat()
        waitUntil { account.heartbeats >= 2 }
        HeartbeatPresenter.cancelHeartbeat()
        // The pause lets a beat already sent land before the count is taken, so only a later beat
        // could change the count.
        Thread.sleep(300)
        val beats = account.heartbeats
        Thread.sleep(1500)
        assertEquals(beats, account.heartbeats)
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = SdkServer.stop()
    }
}
