/*
 * Drives FirebasePresenter and FirebaseRemoteConfigHelper and reads back what reached Firebase
 * Analytics, Messaging and Remote Config. Before each test the remote values are published and the
 * presenter's application start-up runs, so every test finds them in place. The tests then cover
 * the game activity's start, plain events, purchases, ad revenue and typed config reads.
 */
package com.prinoren.firebase

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.util.ContextUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirebasePresenterTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val firebase = FirebasePresenter.instance
    /**
     * A getter, so each read asks FirebaseAnalytics for the application's instance afresh.
     */
    private val analytics get() = FirebaseAnalytics.getInstance(app)

    @Before
    fun start() {
        // ContextUtil is given the application before the presenter's start-up runs.
        ContextUtil.init(app)
        // The remote values. bad_long cannot be read as a long, so the last test expects its read
        // to fall back to the default.
        FirebaseRemoteConfig.publishForTest(mapOf("max_level" to "30", "event_on" to "yes", "bad_long" to "x"))
        firebase.onApplicationCreate(app)
    }

    @Test
    fun gameActivityCreateSetsDevicePropertiesAndPutsThePushTokenIntoBasicInfo() {
        firebase.onGameActivityCreate(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Runs the main looper's pending work so the push token and the user properties are in
        // place before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(FirebaseMessaging.getInstance().token.result, BasicInfo.getInstance().fcmDeviceToken)
        assertEquals("1", analytics.userProperties["channelId"])
    }

    @Test
    fun logEventSendsNumbersAsNumbersAndTheRestAsText() {
        // Text values that parse as whole numbers go in as longs, decimals go in as doubles and
        // the rest as strings: here 12L, 1.5 and abc.
        firebase.logEvent(app, "level_up", null, mapOf("level" to "12", "score" to "1.5", "name" to "abc"))
        val (name, params) = analytics.loggedEvents.last()
        assertEquals("level_up", name)
        assertEquals(12L, params.getLong("level"))
        assertEquals(1.5, params.getDouble("score"), 0.0)
        assertEquals("abc", params.getString("name"))
    }

    @Test
    fun logPurchaseSendsOrderAmountAndCurrencyAndAdRevenueAsAnAdImpression() {
        firebase.logPurchase(app, "purchase", "po-1", 9.99, "USD")
        val purchase = analytics.loggedEvents.last().second
        assertEquals("po-1", purchase.getString("orderId"))
        assertEquals(9.99, purchase.getDouble("amount"), 0.0)
        // An iaa_events purchase is logged as an ad impression instead. The network name AppLovin
        // comes out with its first letter lowercased, the ad unit goes in as its name and 0.02 as
        // the value.
        firebase.logPurchase(app, "iaa_events", "", 0.02, "USD",
            mapOf("adUnitId" to "unit", "format" to "REWARDED", "networkName" to "AppLovin"))
        val (name, ad) = analytics.loggedEvents.last()
        assertEquals(FirebaseAnalytics.Event.AD_IMPRESSION, name)
        assertEquals("appLovin", ad.getString(FirebaseAnalytics.Param.AD_PLATFORM))
        assertEquals("unit", ad.getString(FirebaseAnalytics.Param.AD_UNIT_NAME))
        assertEquals(0.02, ad.getDouble(FirebaseAnalytics.Param.VALUE), 0.0)
    }

    @Test
    fun getConfigAnswersTheRemoteValueAsTheTypeElseTheDefault() {
        val config = FirebaseRemoteConfigHelper.getInstance()
        // The type name matches whatever its case, as Int here shows.
        assertEquals(30, config.getConfig("max_level", "Int", 1))
        // The remote text yes is read as true.
        assertEquals(true, config.getConfig("event_on", "boolean", false))
        // x is no long, so the default 5L comes back; an unknown key also gives its default.
        assertEquals(5L, config.getConfig("bad_long", "long", 5L))
        assertEquals("none", config.getConfig("unknown", "string", "none"))
    }
}
