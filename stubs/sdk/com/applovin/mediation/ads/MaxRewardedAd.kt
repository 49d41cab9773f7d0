// Stand-in for the AppLovin MAX rewarded ad (com.applovin.mediation.ads.MaxRewardedAd), one per ad
// unit. No ad server can be reached here, so it plays the network in memory and answers on the
// main thread: loadAd fills one ad at a time (a load that finds an ad already loaded does nothing;
// before the SDK is initialised it fails); showAd over a live activity shows the loaded ad
// (displayed, revenue paid, user rewarded, hidden) and uses it up, so the app loads the next;
// showing with no ad ready, or over a finishing activity, fails to display.
// Test hook: setTestFill(false) makes every load fail with NO_FILL (204) until setTestFill(true);
// either call expires the ads loaded but not shown, so a test starts from no ad.
package com.applovin.mediation.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinSdk

class MaxRewardedAd private constructor(private val adUnitId: String, private val context: Context) {

    companion object {
        const val NO_FILL = 204
        const val AD_NOT_READY = -24
        const val SDK_NOT_INITIALIZED = -5601
        const val DISPLAY_FAILED = -4205
        private val units = HashMap<String, MaxRewardedAd>()
        private var fill = true

        @JvmStatic
        fun getInstance(adUnitId: String, context: Context): MaxRewardedAd {
            require(adUnitId.isNotBlank()) { "No ad unit ID specified" }
            return units.getOrPut(adUnitId) { MaxRewardedAd(adUnitId, context.applicationContext ?: context) }
        }

        @JvmStatic
        fun setTestFill(fills: Boolean) {
            fill = fills
            units.values.forEach { it.loaded = null }
        }
    }

    private val main = Handler(Looper.getMainLooper())
    private var listener: MaxRewardedAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var loaded: MaxAd? = null

    val isReady: Boolean get() = loaded != null

    fun setListener(listener: MaxRewardedAdListener) { this.listener = listener }

    fun setRevenueListener(listener: MaxAdRevenueListener) { revenueListener = listener }

    fun loadAd() {
        main.post {
            when {
                loaded != null -> {}
                !AppLovinSdk.getInstance(context).isInitialized ->
                    listener?.onAdLoadFailed(adUnitId, MaxError(SDK_NOT_INITIALIZED, "SDK not initialized"))
                !fill -> listener?.onAdLoadFailed(adUnitId, MaxError(NO_FILL, "No Fill"))
                else -> MaxAd(adUnitId, "REWARDED", "AppLovin", 0.015).also {
                    loaded = it
                    listener?.onAdLoaded(it)
                }
            }
        }
    }

    fun showAd(activity: Activity?) {
        val ad = loaded
        if (ad == null || activity == null || activity.isFinishing || activity.isDestroyed) {
            val shown = ad ?: MaxAd(adUnitId, "REWARDED", "", 0.0)
            val error = if (ad == null) MaxError(AD_NOT_READY, "Ad not ready") else MaxError(DISPLAY_FAILED, "No live activity")
            main.post { listener?.onAdDisplayFailed(shown, error) }
            return
        }
        loaded = null
        main.post {
            listener?.onAdDisplayed(ad)
            revenueListener?.onAdRevenuePaid(ad)
            listener?.onUserRewarded(ad, MaxReward("reward", 1))
            listener?.onAdHidden(ad)
        }
    }
}
