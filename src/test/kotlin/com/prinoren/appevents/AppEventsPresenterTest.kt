package com.prinoren.appevents

import android.app.Application
import com.adjust.sdk.Adjust
import com.google.firebase.analytics.FirebaseAnalytics
import com.prinoren.adjust.AdjustPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.firebase.FirebasePresenter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppEventsPresenterTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val analytics get() = FirebaseAnalytics.getInstance(app)

    @Before
    fun start() {
        ContextUtil.init(app)
        AdjustPresenter.instance.onApplicationCreate(app)
        FirebasePresenter.instance.onApplicationCreate(app)
    }

    @Test
    fun aPaidOrderReachesAdjustAndFirebase() {
        AppEventsPresenter.getInstance().onPaySucceeded(false, "po-3", 1.99, "USD")
        assertEquals("po-3", Adjust.trackedEvents.last().orderId)
        assertEquals(1.99, Adjust.trackedEvents.last().revenue!!, 0.0)
        assertEquals("purchase", analytics.loggedEvents.last().first)
        assertEquals("po-3", analytics.loggedEvents.last().second.getString("orderId"))
    }

    @Test
    fun aTestOrderIsNoRevenue() {
        val adjustBefore = Adjust.trackedEvents.size
        AppEventsPresenter.getInstance().onPaySucceeded(true, "po-4", 1.99, "USD")
        assertEquals(adjustBefore, Adjust.trackedEvents.size)
        assertEquals("test_purchase", analytics.loggedEvents.last().first)
    }
}
