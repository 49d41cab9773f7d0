/*
 * Checks the splash overlay that showSplashView puts on a game activity. The overlay steps through
 * three background frames by level and closes when its time limit runs out. It closes earlier once
 * the game is ready, but only after every frame has been shown. Each test starts from reset static
 * fields and a fresh activity. It then moves the paused main looper's clock with after and reads
 * the frame level, the finish count and whether the view is still attached.
 */
package com.prinoren.core.widget

import android.app.Activity
import android.graphics.drawable.DrawableContainer
import android.os.Looper
import android.view.ViewGroup
import com.prinoren.core.app.BaseSdkApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseSdkApplication::class)
class SplashViewTest {
    /**
     * Counts onFinish calls, so a second finish would show as 2 rather than staying hidden.
     */
    private var finished = 0
    private lateinit var splash: SplashView

    /** A new game start: the game is not ready yet and no splash is up. */
    @Before
    fun newStart() {
        // Writes a static field of SplashView by reflection, with a null receiver. The fields
        // outlive a test, so each is put back to a fresh start: the game is not ready, no splash
        // is held and the limit is 10000 ms.
        fun set(name: String, value: Any?) =
            SplashView::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        set("gameReady", false)
        set("splashView", null)
        set("timeLimit", 10000)
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        SplashView.showSplashView(game, object : SplashView.SplashFinishListener {
            override fun onFinish() {
                finished++
            }
        })
        val decor = game.window.decorView as ViewGroup
        // The splash is taken as the decor view's last child, so showSplashView must have added it
        // on top of the activity's content.
        splash = decor.getChildAt(decor.childCount - 1) as SplashView
    }

    /**
     * Runs the main looper's tasks that fall due within ms of looper time, moving its clock
     * forward that far.
     */
    private fun after(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun showsTheFramesAndClosesAtItsLimit() {
        assertEquals(3, (splash.background.constantState as DrawableContainer.DrawableContainerState).childCount)
        after(1700) // 1600 ms a frame
        // At 1700 ms the level reads 2: one 1600 ms frame has passed since the first.
        assertEquals(2, splash.background.level)
        after(8000)
        // At 9700 ms the last frame, level 3, is still shown; the frames do not start over from
        // the first.
        assertEquals(3, splash.background.level)
        assertEquals(0, finished)
        after(1000) // 10 s, then the fade
        // The limit passed at 10000 ms and by 10700 ms the fade has ended, so the finish comes
        // within 700 ms of the limit.
        assertEquals(1, finished)
        assertNull(splash.parent)
    }

    @Test
    fun closesOnceTheGameIsReadyAndTheFramesWereShown() {
        after(1000)
        SplashView.onGameReady()
        after(3500)
        assertEquals(0, finished) // 3 frames take 4800 ms
        after(1000)
        // Ready came at 1000 ms, yet the splash waits out its frames: nothing has happened at 4500
        // ms, and it has finished by 5500 ms.
        assertEquals(1, finished)
        assertNull(splash.parent)
    }
}
