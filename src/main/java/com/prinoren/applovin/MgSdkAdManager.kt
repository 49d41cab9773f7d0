package com.prinoren.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.prinoren.applovin.listener.SdkAdListener
import com.prinoren.appevents.AppEventsPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler

/**
 * The game's rewarded ad on AppLovin MAX (SDK key and ad unit from the strings applovin_sdk_key
 * and applovin_ad_unit_id). One ad is loaded at a time; the next is loaded once the shown one is
 * hidden or failed to show, and a failed load is retried after 2, 4, ... up to 64 seconds. Every ad
 * event goes to the SdkAdListener, and each impression's revenue to analytics as iaa_events.
 */
object MgSdkAdManager {

    @JvmStatic
    fun getInstance() = this

    private var listener: SdkAdListener? = null
    private var rewardedAd: MaxRewardedAd? = null
    private var retryAttempt = 0

    private val adListener = object : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            retryAttempt = 0
            listener?.onAdLoaded()
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            MgLog.d("rewarded ad load failed: ${error.code} ${error.message}")
            listener?.onAdLoadFailed()
            retryAttempt = minOf(retryAttempt + 1, 6)
            RunnableHandler.postDelayed({ rewardedAd?.loadAd() }, 1000L shl retryAttempt)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            listener?.onAdDisplayed()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            MgLog.d("rewarded ad display failed: ${error.code} ${error.message}")
            listener?.onAdDisplayFailed()
            rewardedAd?.loadAd()
        }

        override fun onAdClicked(ad: MaxAd) {
            listener?.onAdClicked()
        }

        override fun onAdHidden(ad: MaxAd) {
            listener?.onAdHidden()
            rewardedAd?.loadAd()
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            listener?.onUserRewarded()
        }
    }

    private val revenueListener = MaxAdRevenueListener { ad ->
        AppEventsPresenter.getInstance().logPurchase(
            ContextUtil.getApplicationContext(), "iaa_events", "", ad.revenue, "USD",
            mapOf("adUnitId" to ad.adUnitId, "format" to ad.format, "networkName" to ad.networkName)
        )
    }

    fun init(listener: SdkAdListener) {
        this.listener = listener
        val context = ContextUtil.getApplicationContext()
        AppLovinSdk.getInstance(context).initialize(ResourceUtil.findStringByName("applovin_sdk_key")) {
            rewardedAd = MaxRewardedAd.getInstance(ResourceUtil.findStringByName("applovin_ad_unit_id"), context).apply {
                setListener(adListener)
                setRevenueListener(revenueListener)
                loadAd()
            }
        }
    }

    fun isReady(): Boolean = rewardedAd?.isReady == true

    fun showAd() {
        rewardedAd?.showAd(ContextUtil.getGameActivity())
    }
}
