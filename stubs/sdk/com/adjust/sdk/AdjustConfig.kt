// Stand-in for the Adjust SDK's configuration (com.adjust.sdk.AdjustConfig and LogLevel). It keeps
// what the app configures; Adjust.initSdk starts with it.
package com.adjust.sdk

import android.content.Context

/**
 * Only VERBOSE and INFO exist here; the Adjust SDK's LogLevel also has DEBUG, WARN, ERROR, ASSERT
 * and SUPPRESS.
 */
enum class LogLevel { VERBOSE, INFO }

class AdjustConfig(context: Context, val appToken: String?, val environment: String) {

    companion object {
        const val ENVIRONMENT_SANDBOX = "sandbox"
        const val ENVIRONMENT_PRODUCTION = "production"
    }

    val context: Context = context.applicationContext ?: context
    private var tracker: String? = null
    private var level = LogLevel.INFO
    private var inBackground = false
    internal var attributionListener: OnAttributionChangedListener? = null
    internal var eventSucceededListener: OnEventTrackingSucceededListener? = null
    /**
     * The failure and deeplink listeners are stored but never called here, whereas the SDK calls
     * them on failed tracking or deferred deeplinks.
     */
    internal var eventFailedListener: OnEventTrackingFailedListener? = null
    internal var sessionSucceededListener: OnSessionTrackingSucceededListener? = null
    internal var sessionFailedListener: OnSessionTrackingFailedListener? = null
    internal var deeplinkListener: OnDeferredDeeplinkResponseListener? = null

    /** The tracker that installs without a campaign are attributed to. */
    val defaultTracker: String? get() = tracker
    val logLevel: LogLevel get() = level
    val isSendingInBackgroundEnabled: Boolean get() = inBackground

    fun setDefaultTracker(token: String) { tracker = token }
    fun setLogLevel(logLevel: LogLevel) { level = logLevel }
    fun enableSendingInBackground() { inBackground = true }
    fun setOnAttributionChangedListener(l: OnAttributionChangedListener) { attributionListener = l }
    fun setOnEventTrackingSucceededListener(l: OnEventTrackingSucceededListener) { eventSucceededListener = l }
    fun setOnEventTrackingFailedListener(l: OnEventTrackingFailedListener) { eventFailedListener = l }
    fun setOnSessionTrackingSucceededListener(l: OnSessionTrackingSucceededListener) { sessionSucceededListener = l }
    fun setOnSessionTrackingFailedListener(l: OnSessionTrackingFailedListener) { sessionFailedListener = l }
    fun setOnDeferredDeeplinkResponseListener(l: OnDeferredDeeplinkResponseListener) { deeplinkListener = l }
}
