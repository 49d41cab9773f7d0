package com.prinoren.applovin

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.applovin.mediation.ads.MaxRewardedAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.prinoren.applovin.listener.SdkAdListener
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.firebase.FirebasePresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MgSdkAdManagerTest {
    private val events = mutableListOf<String>()
    private val listener = object : SdkAdListener {
        override fun onAdLoaded() { events += "loaded" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdHidden() { events += "hidden" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdLoadFailed() { events += "loadFailed" }
        override fun onAdDisplayFailed() { events += "displayFailed" }
        override fun onUserRewarded() { events += "rewarded" }
    }

    @Test
    fun aFailedLoadIsReportedAndRetriedThenTheAdShowsRewardsAndTheNextLoads() {
        val app: Application = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        ContextUtil.addActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), true)
        FirebasePresenter.instance.onApplicationCreate(app)
        val looper = shadowOf(Looper.getMainLooper())
        val ads = MgSdkAdManager.getInstance()

        MaxRewardedAd.setTestFill(false)
        ads.init(listener)
        looper.idle()
        assertEquals(listOf("loadFailed"), events)
        assertFalse(ads.isReady())

        MaxRewardedAd.setTestFill(true)
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(ads.isReady())

        ads.showAd()
        looper.idle()
        assertEquals(listOf("loadFailed", "loaded", "displayed", "rewarded", "hidden", "loaded"), events)
        val (name, impression) = FirebaseAnalytics.getInstance(app).loggedEvents.last()
        assertEquals(FirebaseAnalytics.Event.AD_IMPRESSION, name)
        assertEquals("prinoren-rewarded", impression.getString(FirebaseAnalytics.Param.AD_UNIT_NAME))
    }
}
