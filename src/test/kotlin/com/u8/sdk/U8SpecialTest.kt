/*
 * Calls U8Special.callSpecailFunc by function name, as the game does, and checks where each call
 * lands: the SDK fragment shown, the VIEW intent started, the dialog, the U8Game.results codes, or
 * the events FirebaseAnalytics logged. Each call idles the main looper before the checks. The ad
 * test switches MaxRewardedAd fill off, and tearDown turns it back on.
 */
package com.u8.sdk

import android.app.Activity
import android.content.Intent
import com.applovin.mediation.ads.MaxRewardedAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.prinoren.applovin.MgSdkAdManager
import com.prinoren.ui.UiTest
import com.u8.sdk.U8Game.results
import com.u8.sdk.logic.SDKParams
import com.u8.sdk.plugin.U8Special
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** U8Special.callSpecailFunc for each name the special plug-in knows, with the server's config (every feature on). */
@RunWith(RobolectricTestRunner::class)
class U8SpecialTest {
    @After
    fun tearDown() {
        // Fill is static in MaxRewardedAd, so a test that turned it off would otherwise leave
        // later tests with no ads.
        MaxRewardedAd.setTestFill(true)
        UiTest.tearDown()
    }

    private fun call(name: String, vararg params: Pair<String, String>) {
        U8Special.getInstance().callSpecailFunc(U8Game.activity, name, SDKParams(mapOf(*params)))
        UiTest.idle()
    }

    /**
     * nextStartedActivity removes the intent it returns, so each check sees only what was started
     * since the last check; anything but a VIEW intent gives null.
     */
    private fun browsed(): String? = shadowOf(U8Game.activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun pageFunctionsOpenTheirPages() {
        U8Game.start()
        U8Game.login()
        for ((name, page) in listOf("userCenter" to "TAG_PAGE_USERCENTER", "vipCenter" to "TAG_PAGE_VIPCENTER",
                "showPopup" to "TAG_PAGE_NOTICE", "cancelUser" to "TAG_PAGE_WEBVIEW")) {
            call(name)
            // The function name is the failure message, showing which call opened the wrong page.
            assertEquals(name, page, UiTest.startedSdkUi().curFragment?.tag)
            // Back leaves the page before the next function is called.
            UiTest.back()
        }
    }

    @Test
    fun addressFunctionsOpenTheBrowserAndRateUsAsks() {
        U8Game.start()
        call("community")
        assertEquals("http://127.0.0.1:18080/page/community", browsed())
        call("fans")
        assertEquals("http://127.0.0.1:18080/page/manualCs", browsed())
        call("openUrl", "url" to "http://127.0.0.1:18080/page/news")
        assertEquals("http://127.0.0.1:18080/page/news", browsed())
        call("openMarketDetailPage")
        // Only the market scheme and path are checked, not the package id after them.
        assertTrue(browsed()!!.startsWith("market://details?id="))
        call("rateUs")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun shareIsCode23AndReportLogEventIsTracked() {
        U8Game.start()
        call("share")
        // Facebook answers as an activity result of the game's activity, which the game hands to U8SDK
        val request = shadowOf(U8Game.activity).nextStartedActivityForResult
        // The recorded request code routes the result to the share handler; RESULT_OK with no data
        // is then reported as "23 ok".
        U8SDK.getInstance().onActivityResult(request.requestCode, Activity.RESULT_OK, null)
        UiTest.waitUntil { "23 ok" in results }
        call("reportLogEvent", "eventName" to "tutorial_done")
        assertEquals("tutorial_done", FirebaseAnalytics.getInstance(U8Game.activity).loggedEvents.last().first)
    }

    @Test
    fun showAdRewardsOnlyAReadyAdAndOtherNamesDoNothing() {
        // no ad to load: the failed load is reported as 13, and showAd does nothing
        MaxRewardedAd.setTestFill(false)
        U8Game.start()
        UiTest.waitUntil { "13 ads loaded" in results }
        val count = results.size
        call("showAd")
        call("")
        call("noSuchFunction")
        // No entry is added and no activity is started: an unready ad, an empty name and an
        // unknown name all leave no trace.
        assertEquals(count, results.size)
        assertNull(shadowOf(U8Game.activity).nextStartedActivity)

        // the retried load finds an ad, whose reward is 12
        MaxRewardedAd.setTestFill(true)
        // Turning fill on also expires the loaded ads, so this wait relies on the manager loading
        // again by itself.
        UiTest.waitUntil { MgSdkAdManager.getInstance().isReady() }
        call("showAd")
        assertEquals("12 ads loaded", results.last())
        // its revenue reaches analytics as an ad impression
        assertEquals(FirebaseAnalytics.Event.AD_IMPRESSION, FirebaseAnalytics.getInstance(U8Game.activity).loggedEvents.last().first)
    }
}
