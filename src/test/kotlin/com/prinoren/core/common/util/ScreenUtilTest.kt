/*
 * Tests ScreenUtil on a 360 by 640 dp portrait screen at xhdpi, which is 720 by 1280 pixels.
 * Before each test, and again mid-test through newLaunch, the static screenUtil and hasInited
 * fields are reset by reflection. getInstance then builds a new instance as on a fresh app start,
 * while shared preferences keep what earlier steps stored. The tests cover size and text scaling,
 * full-screen set-up with notch detection and the activities ContextUtil tracks, and the
 * orientation taken from the launch activity.
 */
package com.prinoren.core.common.util

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.view.WindowManager
import androidx.core.view.DisplayCutoutCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import com.prinoren.core.app.BaseSdkApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseSdkApplication::class, qualifiers = "w360dp-h640dp-port-xhdpi")
class ScreenUtilTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A fresh ScreenUtil, as at the next launch of the app. */
    @Before
    fun newLaunch() {
        for (name in listOf("screenUtil", "hasInited")) {
            // The fields are private statics, hence the reflection; hasInited goes back to false
            // and screenUtil to null.
            ScreenUtil::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, if (name == "hasInited") false else null)
        }
    }

    @Test
    fun sizeAndScalingUseTheShortSide() {
        val screen = ScreenUtil.getInstance(app)
        assertEquals(1280, screen.screenWidth) // the long side, though the screen is portrait
        // Width is the long side, 1280, and height the short one, 720, even though the screen is
        // in portrait.
        assertEquals(720, screen.screenHeight)
        // Both results match the ratio 720/1080: 540 gives 360, and a text size of 100 gives
        // 66.67, truncated to 66.
        assertEquals(360, screen.getHorizontalPX(540.0))
        assertEquals(66, ScreenUtil.countTextSize(app, 100f))
    }

    @Test
    fun fullScreenFindsTheNotchAndKeepsIt() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ScreenUtil.getInstance(game).requestFullScreen(game)
        // The first activity passed to requestFullScreen becomes the game activity.
        assertSame(game, ContextUtil.getGameActivity())
        assertNotEquals(0, game.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val notched = WindowInsetsCompat.Builder()
            .setDisplayCutout(DisplayCutoutCompat(Rect(0, 88, 0, 0), null)).build()
        // Delivers insets with an 88 px cutout at the top, after which ScreenUtil has stored
        // hasNotchInScreen as true in shared preferences.
        ViewCompat.dispatchApplyWindowInsets(game.window.decorView, notched)
        assertEquals(true, SharedPreferencesUtils.getBoolean("hasNotchInScreen", null))

        // an SDK page passes through the same call and stays the current activity only
        val page = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ScreenUtil.getInstance(page).requestFullScreen(page)
        assertSame(game, ContextUtil.getGameActivity())
        assertSame(page, ContextUtil.getCurrentActivity())
        // With the page on top, the app still counts as being in the foreground.
        assertTrue(ContextUtil.isAppOnForeground())

        // No insets are dispatched for the next activity, so the cutout flag and the 88 px height
        // must come from state the earlier dispatch left behind.
        newLaunch()
        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        val screen = ScreenUtil.getInstance(next)
        screen.requestFullScreen(next)
        assertTrue(screen.isHasCutout)
        assertEquals(88, screen.notchHeight)
    }

    @Test
    fun launcherOrientation() {
        // With no activity registered for the package's main action, the orientation falls back to
        // sensor landscape, and isLandscape answers true.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ScreenUtil.getInstance(app).getLauncherOrientation(app))
        assertTrue(ScreenUtil.getInstance(app).isLandscape(app))

        // Clears the instance so the orientation is looked up again once the resolve info below is
        // added.
        newLaunch()
        val launch = Intent("com.prinoren.action.main").setPackage(app.packageName)
        // An activity of this package answers the main action with sensor portrait, and
        // getLauncherOrientation returns that activity's screenOrientation.
        shadowOf(app.packageManager).addResolveInfoForIntent(launch, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = app.packageName
                name = "Game"
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        })
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ScreenUtil.getInstance(app).getLauncherOrientation(app))
        assertFalse(ScreenUtil.getInstance(app).isLandscape(app))
    }
}
