// Stand-in for the AppLovin SDK's entry point (com.applovin.sdk.AppLovinSdk). No ad server can be
// reached here: initialize takes the SDK key and reports, on the main thread, that the SDK is ready;
// ads load only after that.
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class AppLovinSdk private constructor() {

    fun interface SdkInitializationListener { fun onSdkInitialized() }

    companion object {
        private val single by lazy { AppLovinSdk() }

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk = single
    }

    var isInitialized = false
        private set

    fun initialize(sdkKey: String, listener: SdkInitializationListener) {
        require(sdkKey.isNotBlank()) { "No SDK key specified" }
        isInitialized = true
        Handler(Looper.getMainLooper()).post { listener.onSdkInitialized() }
    }
}
