/*
 * Sends analytics and push-token data to Firebase through the app's event-logging and
 * game-lifecycle interfaces. A single shared presenter initializes Firebase when the application
 * is created, then sets user properties and requests the messaging token when the game activity is
 * created. Event and purchase methods turn string parameter maps into analytics bundles, sending
 * numbers as long or double. Device data comes from the shared BasicInfo, fetched on first need.
 */
package com.prinoren.firebase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.inf.IGameLifecycle
import com.prinoren.core.common.inf.ILogEventPresenter
import kotlin.jvm.JvmStatic

/**
 * The constructor is private; callers go through the companion's instance.
 */
class FirebasePresenter private constructor() : ILogEventPresenter, IGameLifecycle {

    interface FirebaseTokenListener {
        fun onReceived(token: String)
        fun onReceivedError(e: Exception)
    }
    private var inited = false
    private var basicInfo: BasicInfo? = null
    /**
     * Resolved on first use, which happens after Firebase has been initialized if the lifecycle
     * callbacks run in their normal order.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }

    companion object {
        @JvmStatic
        val instance: FirebasePresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FirebasePresenter()
        }
    }

    override fun onApplicationCreate(application: Application) {
        init(application)
    }

    fun init(context: Context) {
        FirebaseApp.initializeApp(context)
        FirebaseRemoteConfigHelper.getInstance().init(context)
    }

    override fun onGameActivityCreate(activity: Activity) {
        initPush()
    }

    /**
     * The token request is asynchronous, so fcmDeviceToken is empty until the listener runs; a
     * failed fetch only logs a warning and leaves it unchanged.
     */
    fun initPush() {
        setDeviceProperties()

        // 获取FCM token
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("FCM", "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            // 获取新的FCM注册令牌
            val token = task.result
            if (basicInfo == null) {
                basicInfo = BasicInfo.getInstance()
            }
            basicInfo?.fcmDeviceToken = token
            Log.d("FCM", "Current Firebase token: $token")
        }
    }

    private fun setDeviceProperties() {
        if (basicInfo == null) {
            basicInfo = BasicInfo.getInstance()
        }
        basicInfo?.let { info ->
            firebaseAnalytics.setUserProperty("osVersion", info.osVersion)
            firebaseAnalytics.setUserProperty("phoneModel", info.model)
            // Concatenation turns channelId into the string that setUserProperty takes.
            firebaseAnalytics.setUserProperty("channelId", "" + info.channelId)
            firebaseAnalytics.setUserProperty("packageName", info.packageName)
            firebaseAnalytics.setUserProperty("uuid", info.uniqueId)
        }
    }
    override fun logEvent(
        context: Context,
        eventName: String,
        eventToken: String?,
        extendParams: Map<String, String>?
    ) {
        val params = Bundle()
        // Numeric values are sent as long or double, everything else as string
        extendParams?.let {
            for ((key, value) in it) {
                val paramName: String = key
                try {
                    // For example, "12" is stored as long 12, "1.5" fails toLong and becomes
                    // double 1.5, and "abc" fails both and stays a string.
                    params.putLong(paramName, value.toLong())
                } catch (e: Exception) {
                    try {
                        params.putDouble(paramName, value.toDouble())
                    } catch (e1: Exception) {
                        params.putString(paramName, value)
                    }
                }
            }
        }
        firebaseAnalytics.logEvent(eventName, params)
    }

    override fun logPurchase(context: Context, eventName: String,
                             orderId: String, valToSum: Double, currency: String,
                             extendParams: Map<String, String>?) {
        // A null map is replaced with an empty one so the conversion loop can run unchanged.
        var paramMap = extendParams
        if (paramMap == null) {
            paramMap = ArrayMap()
        }
        val fireBaseParams = Bundle()
        for ((key, value) in paramMap) {
            val paramName: String = key
            try {
                fireBaseParams.putLong(paramName, value.toLong())
            } catch (e: Exception) {
                try {
                    fireBaseParams.putDouble(paramName, value.toDouble())
                } catch (e1: Exception) {
                    fireBaseParams.putString(paramName, value)
                }
            }
        }
        // Ad revenue is logged as the standard ad impression event, not under the given event
        // name.
        if (eventName == "iaa_events") {
            val params = ParametersBuilder().apply {
                param(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin")
                // The keys adUnitId, format and networkName must all be present, as getValue
                // throws when a key is absent; with a null map only the ad platform is sent.
                extendParams?.let {
                    param(FirebaseAnalytics.Param.AD_UNIT_NAME, it.getValue("adUnitId"))
                    param(FirebaseAnalytics.Param.AD_FORMAT, it.getValue("format"))
                    param(FirebaseAnalytics.Param.AD_SOURCE, it.getValue("networkName"))
                    param(FirebaseAnalytics.Param.VALUE, valToSum)
                    param(FirebaseAnalytics.Param.CURRENCY, currency)
                }
            }
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params.bundle)
        } else {
            // An empty order id is left out of the bundle rather than sent as an empty string.
            if (!TextUtils.isEmpty(orderId)) {
                fireBaseParams.putString("orderId", orderId)
            }
            fireBaseParams.putDouble("amount", valToSum)
            fireBaseParams.putString("currency", currency)
            firebaseAnalytics.logEvent(eventName, fireBaseParams)
        }
    }
}
