// Stand-in for the Adjust SDK's entry point (com.adjust.sdk.Adjust). No attribution server can be
// reached here, so it does the SDK's work in memory: it keeps the config it was started with, makes
// the device's adid once (kept in its own preferences, as the SDK keeps it) and hands it out,
// counts sessions on resume, and records every tracked event. Like the SDK, it refuses a malformed
// app token (12 characters) or event token (6 characters) and events sent before initSdk, and it
// answers its listeners on the main thread.
// Test hooks: config (what initSdk started with) and trackedEvents (every event recorded).
package com.adjust.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.UUID

object Adjust {
    private const val TAG = "Adjust"
    private val main by lazy { Handler(Looper.getMainLooper()) }
    private var adid: String? = null
    private val adidListeners = mutableListOf<OnAdidReadListener>()
    private var resumed = false

    /** The config the SDK was started with, null before initSdk. */
    @JvmStatic
    var config: AdjustConfig? = null
        private set

    /** Every event tracked since the process started, oldest first. */
    @JvmStatic
    val trackedEvents = mutableListOf<AdjustEvent>()

    @JvmStatic
    var sessionCount = 0
        private set

    @JvmStatic
    fun initSdk(config: AdjustConfig) {
        if (config.appToken?.length != 12) {
            Log.e(TAG, "Malformed App Token '${config.appToken}'")
            return
        }
        this.config = config
        val prefs = config.context.getSharedPreferences("adjust_stand_in", Context.MODE_PRIVATE)
        val id = prefs.getString("adid", null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString("adid", it).apply() }
        adid = id
        val attribution = AdjustAttribution(config.defaultTracker, if (config.defaultTracker == null) "Organic" else "Tracker")
        main.post { config.attributionListener?.onAttributionChanged(attribution) }
        adidListeners.forEach { main.post { it.onAdidRead(id) } }
        adidListeners.clear()
    }

    /** Answers the adid once the SDK has one. */
    @JvmStatic
    fun getAdid(listener: OnAdidReadListener) {
        val id = adid
        if (id == null) adidListeners.add(listener) else main.post { listener.onAdidRead(id) }
    }

    @JvmStatic
    fun onResume() {
        val config = config ?: return
        if (!resumed) {
            resumed = true
            sessionCount++
            val data = AdjustSessionSuccess(adid, "Session tracked")
            main.post { config.sessionSucceededListener?.onSessionTrackingSucceeded(data) }
        }
    }

    @JvmStatic
    fun onPause() {
        resumed = false
    }

    @JvmStatic
    fun trackEvent(event: AdjustEvent) {
        val config = config
        if (config == null) {
            Log.e(TAG, "Adjust not initialized, event ${event.eventToken} dropped")
            return
        }
        if (event.eventToken?.length != 6) {
            Log.e(TAG, "Malformed Event Token '${event.eventToken}'")
            return
        }
        trackedEvents.add(event)
        val data = AdjustEventSuccess(event.eventToken, adid, "Event tracked")
        main.post { config.eventSucceededListener?.onEventTrackingSucceeded(data) }
    }
}
