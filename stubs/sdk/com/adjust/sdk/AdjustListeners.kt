// Stand-in for the Adjust SDK's callback interfaces and the data they carry (com.adjust.sdk
// On*Listener, AdjustAttribution, AdjustEventSuccess/Failure, AdjustSessionSuccess/Failure).
package com.adjust.sdk

import android.net.Uri

/**
 * Carries only trackerToken and network; the SDK's AdjustAttribution also has trackerName,
 * campaign, adgroup, creative and more.
 */
data class AdjustAttribution(val trackerToken: String?, val network: String)
data class AdjustEventSuccess(val eventToken: String?, val adid: String?, val message: String)
data class AdjustEventFailure(val eventToken: String?, val adid: String?, val message: String)
data class AdjustSessionSuccess(val adid: String?, val message: String)
data class AdjustSessionFailure(val adid: String?, val message: String)

fun interface OnAttributionChangedListener { fun onAttributionChanged(attribution: AdjustAttribution) }
fun interface OnEventTrackingSucceededListener { fun onEventTrackingSucceeded(data: AdjustEventSuccess) }
fun interface OnEventTrackingFailedListener { fun onEventTrackingFailed(data: AdjustEventFailure) }
fun interface OnSessionTrackingSucceededListener { fun onSessionTrackingSucceeded(data: AdjustSessionSuccess) }
fun interface OnSessionTrackingFailedListener { fun onSessionTrackingFailed(data: AdjustSessionFailure) }
fun interface OnDeferredDeeplinkResponseListener { fun launchReceivedDeeplink(deeplink: Uri?): Boolean }
fun interface OnAdidReadListener { fun onAdidRead(adid: String) }
