package com.prinoren.applovin.listener

/**
 * The rewarded ad's events, as MgSdkAdManager passes them on.
 */
interface SdkAdListener {
    fun onAdLoaded()
    fun onAdDisplayed()
    fun onAdHidden()
    fun onAdClicked()
    fun onAdLoadFailed()
    fun onAdDisplayFailed()
    fun onUserRewarded()
}
