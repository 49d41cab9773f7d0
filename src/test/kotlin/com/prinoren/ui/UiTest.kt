package com.prinoren.ui

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.server.SdkServer
import com.prinoren.task.CommonDataDepot
import com.prinoren.ui.fragment.BaseFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Test support for the SDK's pages: a game activity, SdkUiActivity as the SDK starts it, the page
 * on show, and turning the main looper until a server call's result has arrived.
 */
object UiTest {
    lateinit var game: Activity
    private val opened = ArrayList<ActivityController<SdkUiActivity>>()

    val server: SdkServer get() = SdkServer.start()

    /** The page on show in SdkUiActivity. */
    val page: BaseFragment get() = SdkUiActivity.sdkUiActivity!!.curFragment!!

    val tag: String? get() = SdkUiActivity.sdkUiActivity?.curFragment?.tag

    /** The server up, a game activity registered as the game's, and no login or device left by another test. */
    fun setUp() {
        server
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ContextUtil.addActivity(game, true)
        CommonDataDepot.loginResultLiveData.value = null
        // a new device, whose guest account another test has not bound yet
        BasicInfo.instance.deviceId = "device-" + System.nanoTime()
        IThirdAuthPresenter.setUp()
    }

    fun tearDown() {
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        opened.clear()
    }

    /** The SdkUiActivity that the SDK asked for, created and shown. */
    fun startedSdkUi(): SdkUiActivity {
        val intent = shadowOf(game).nextStartedActivity
        assertTrue("no SdkUiActivity was started", intent?.component?.className == SdkUiActivity::class.java.name)
        opened.add(Robolectric.buildActivity(SdkUiActivity::class.java, intent).setup())
        idle()
        return opened.last().get()
    }

    /** Turns the main looper, its clock moving, until done holds. */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    fun click(id: Int) {
        page.findView(id)!!.performClick()
        idle()
    }

    fun type(id: Int, text: String) {
        (page.findView(id) as TextView).text = text
    }

    fun back() {
        SdkUiActivity.sdkUiActivity!!.onBackPressed()
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
