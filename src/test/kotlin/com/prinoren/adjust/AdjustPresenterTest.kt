/*
 * Tests AdjustPresenter by reading back Adjust's config and the events it tracked. Before each
 * test, the presenter is started through onApplicationCreate, and its event-name-to-token map is
 * reloaded from the sdkEvents.json asset. The tests then check the start-up config and stored
 * adid, token choice in logEvent, and the revenue and order fields set by logPurchase.
 */
package com.prinoren.adjust

import android.app.Application
import android.os.Looper
import com.adjust.sdk.Adjust
import com.prinoren.core.common.util.ContextUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdjustPresenterTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val adjust = AdjustPresenter.instance

    @Before
    fun start() {
        ContextUtil.init(app)
        adjust.onApplicationCreate(app)
        // an earlier test's SDK init may have put the server's Adjust events over the file's
        val file = JSONObject(app.assets.open("sdkEvents.json").reader().readText())
        // Each key of the asset, with its string value, becomes one entry of the map passed to
        // initEvent, so the mapped tokens below come from that file.
        adjust.initEvent(file.keys().asSequence().associateWith { file.getString(it) })
    }

    @Test
    fun startsWithAppTokenAndDefaultTrackerAndStoresTheAdid() {
        assertEquals("pr1n0r3n5dk0", Adjust.config!!.appToken)
        assertEquals("g00g1e", Adjust.config!!.defaultTracker)
        var adid = ""
        Adjust.getAdid { adid = it }
        // getAdid answers through a callback; idling the main looper lets that callback run before
        // adid is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the length is checked, 32 characters, since the id is generated; the presenter must
        // then hand out the same value.
        assertEquals(32, adid.length)
        assertEquals(adid, adjust.getAdjustAdId())
    }

    @Test
    fun logEventSendsTheExplicitOrTheMappedTokenAndNothingWithoutOne() {
        // trackedEvents holds events from earlier tests too, so only those added after this count
        // are compared.
        val before = Adjust.trackedEvents.size
        adjust.logEvent(app, "level_up", "expl01", mapOf("level" to "3"))
        adjust.logEvent(app, "gift")
        adjust.logEvent(app, "not_mapped")
        val sent = Adjust.trackedEvents.drop(before)
        // The explicit token wins for level_up, gift is found in the file's map, and not_mapped
        // has no token, so it sends nothing and only two events appear.
        assertEquals(listOf("expl01", "g1ft00"), sent.map { it.eventToken })
        assertEquals(mapOf("level" to "3"), sent[0].callbackParameters)
    }

    @Test
    fun logPurchaseSendsRevenueAndOrderId() {
        adjust.logPurchase(app, "purchase", "po-7", 4.99, "EUR")
        // last() is the purchase just sent, since nothing else is tracked after logPurchase.
        val event = Adjust.trackedEvents.last()
        assertEquals("purch5", event.eventToken)
        assertEquals("po-7", event.orderId)
        // A delta of 0.0 demands exactly the double that was passed in.
        assertEquals(4.99, event.revenue!!, 0.0)
        assertEquals("EUR", event.currency)
    }
}
