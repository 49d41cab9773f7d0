// Stand-in for the AppLovin MAX ad data and callbacks (com.applovin.mediation MaxAd, MaxError,
// MaxReward, MaxRewardedAdListener, MaxAdRevenueListener).
package com.applovin.mediation

/** A loaded ad: its unit, format, the network that filled it and what its impression earns (USD). */
class MaxAd(val adUnitId: String, val format: String, val networkName: String, val revenue: Double)

class MaxError(val code: Int, val message: String)

class MaxReward(val label: String, val amount: Int)

interface MaxRewardedAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
    fun onAdClicked(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}

fun interface MaxAdRevenueListener { fun onAdRevenuePaid(ad: MaxAd) }
