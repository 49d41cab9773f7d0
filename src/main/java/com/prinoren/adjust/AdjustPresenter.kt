/*
 * Connects the Adjust attribution SDK to the app's lifecycle and event-logging interfaces. A
 * single shared presenter starts Adjust once when the application is created. It picks sandbox or
 * production from debug mode and resolves the app token and a default tracker from an
 * event-name-to-token map that is read lazily from an asset JSON file, with string resources as a
 * fallback for the tracker. Activity resume and pause callbacks drive Adjust session tracking,
 * while logEvent and logPurchase look up event tokens by name in the same map. The Adjust device
 * id is cached in shared preferences under "MgAdjustId", and getAdjustAdId reads it back from
 * there.
 */
package com.prinoren.adjust

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.adjust.sdk.oaid.AdjustOaid
import com.google.gson.reflect.TypeToken
import com.prinoren.core.common.inf.IGameLifecycle
import com.prinoren.core.common.inf.ILogEventPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.DebugUtils
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.common.util.http.GsonUtil
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Timer
import java.util.TimerTask

class AdjustPresenter : IGameLifecycle, ILogEventPresenter {

    companion object {
        @JvmStatic
        val instance: AdjustPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AdjustPresenter()
        }
    }

    /**
     * Holds the polling timer so that destroyTimer can cancel it; it is null whenever no poll is
     * running.
     */
    private var timer: Timer? = null

    // Event name -> Adjust token mapping, loaded from assets/sdkEvents.json
    private val sdkEvents: MutableMap<String, String> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Runs on the first read of sdkEvents, which onApplicationCreate triggers through
        // getAdjustToken("appToken"), so ContextUtil.applicationContext must already be usable by
        // then; if opening the asset throws, the lazy value stays unset and the next access
        // retries.
        val inputStream = ContextUtil.applicationContext.assets.open("sdkEvents.json")
        val br = BufferedReader(InputStreamReader(inputStream))
        var line = br.readLine()
        val sb = StringBuilder()
        // Lines are joined without separators, which JSON tolerates because line breaks are only
        // whitespace between tokens.
        while (line != null) {
            sb.append(line)
            line = br.readLine()
        }
        br.close()
        return@lazy GsonUtil.instance.fromJson<MutableMap<String, String>>(sb.toString(),
            object : TypeToken<MutableMap<String, String>>() {}.type)
    }

    override fun onApplicationCreate(application: Application) {
        val environment =
            if (DebugUtils.instance.isDebugMode()) {
                AdjustConfig.ENVIRONMENT_SANDBOX
            } else {
                AdjustConfig.ENVIRONMENT_PRODUCTION
            }

        try {
            // Catches Throwable rather than Exception because a missing OAID module surfaces as a
            // class-loading Error; initialisation then continues without OAID.
            AdjustOaid.readOaid(application)
        } catch (e: Throwable) {
            MgLog.e("警告！没有添加adjust-oaid模块, google 渠道请忽略！")
        }
        val context: Context = application
        // The app token sits in the same map under the key "appToken", so the asset must define
        // that key.
        val config = AdjustConfig(
            context,
            getAdjustToken("appToken"),
            environment
        )
        config.setLogLevel(
            if (DebugUtils.instance.isDebugMode()) {
                LogLevel.VERBOSE
            } else {
                LogLevel.INFO
            }
        )
        config.setOnAttributionChangedListener { attribution ->
            MgLog.d("onAttributionChanged: $attribution")
        }
        config.setOnEventTrackingSucceededListener { eventSuccessResponseData ->
            MgLog.d("onFinishedEventTrackingSucceeded: $eventSuccessResponseData")
        }
        config.setOnEventTrackingFailedListener { eventFailureResponseData ->
            MgLog.d("onFinishedEventTrackingFailed: $eventFailureResponseData")
        }
        config.setOnSessionTrackingSucceededListener { sessionSuccessResponseData ->
            MgLog.d("onFinishedSessionTrackingSucceeded: $sessionSuccessResponseData")
        }
        config.setOnSessionTrackingFailedListener { sessionFailureResponseData ->
            MgLog.d("onFinishedSessionTrackingFailed: $sessionFailureResponseData")
        }
        config.setOnAttributionChangedListener { attribution->
            MgLog.d("attribution:$attribution")
        }
        config.setOnDeferredDeeplinkResponseListener { deeplink ->
            MgLog.d("launchReceivedDeepLink: $deeplink")
            // Returning true tells Adjust to go ahead and open the deferred deep link.
            true
        }
        config.enableSendingInBackground()
        //需要在string中配置adjust的渠道名称，形如：
        //<string name="tracker_google">XXXXXXXXXX</string>
        //<string name="tracker_name">tracker_google</string>

        val trackerName = ResourceUtil.findStringByName(context, "tracker_name")
        if (trackerName.isBlank()) {
            MgLog.d("!!!!!!!!!!!!!!!!!!!!警告！未设置tracker_name!!!!!!!!!!!!!!!!!!!!")
            MgLog.d("!!!!!!!!!!!!!!!!!!!!警告！未设置tracker_name!!!!!!!!!!!!!!!!!!!!")
            MgLog.d("!!!!!!!!!!!!!!!!!!!!警告！未设置tracker_name!!!!!!!!!!!!!!!!!!!!")
            MgLog.e("!!!!!!!!!!!!!!!!!!!!警告！未设置tracker_name!!!!!!!!!!!!!!!!!!!!")
            MgLog.e("!!!!!!!!!!!!!!!!!!!!警告！未设置tracker_name!!!!!!!!!!!!!!!!!!!!")
            MgLog.e("!!!!!!!!!!!!!!!!!!!!警告！未设置tracker_name!!!!!!!!!!!!!!!!!!!!")
        }
        // The tracker token is resolved in two steps: first from the event map, then from a string
        // resource with the same name; e.g. tracker_name "tracker_huawei" tries
        // sdkEvents["tracker_huawei"], then R.string.tracker_huawei.
        var token: String? = getAdjustToken(trackerName)
        if (token == null || token.isBlank()) {
            token = ResourceUtil.findStringByName(context, trackerName)
        }
        if (token == null || token.isBlank()) {
            // The google channel is allowed to have no tracker token, so only the other channels
            // log a warning; in every blank case no default tracker is set.
            if ("tracker_google" != trackerName) {
                MgLog.d("!!!!!!!!!!!!!!!!!!!!警告！找不到$trackerName 的token!!!!!!!!!!!!!!!!!!!!")
                MgLog.d("!!!!!!!!!!!!!!!!!!!!警告！找不到$trackerName 的token!!!!!!!!!!!!!!!!!!!!")
                MgLog.d("!!!!!!!!!!!!!!!!!!!!警告！找不到$trackerName 的token!!!!!!!!!!!!!!!!!!!!")
                MgLog.e("!!!!!!!!!!!!!!!!!!!!警告！找不到$trackerName 的token!!!!!!!!!!!!!!!!!!!!")
                MgLog.e("!!!!!!!!!!!!!!!!!!!!警告！找不到$trackerName 的token!!!!!!!!!!!!!!!!!!!!")
                MgLog.e("!!!!!!!!!!!!!!!!!!!!警告！找不到$trackerName 的token!!!!!!!!!!!!!!!!!!!!")
            }
        } else {
            config.setDefaultTracker(token)
        }

        Adjust.initSdk(config)
        // The id arrives through a callback, so getAdjustAdId can return an empty value until that
        // callback has stored it.
        Adjust.getAdid { adjustId ->
            SharedPreferencesUtils.setString("MgAdjustId", adjustId)
        }
    }

    fun initEvent(map: Map<String, String>) {
        // Reading sdkEvents here forces the asset to load first, so entries passed in replace
        // asset entries that share a key.
        sdkEvents.putAll(map)
    }

    private fun getAdjustIdTimer() {
        // Cancels any earlier timer before creating a new one, so at most one poll runs at a time.
        destroyTimer()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                val adjustId = AdjustPresenter.instance.getAdjustAdId()
                if (TextUtils.isEmpty(adjustId)) {
                    return
                }
                MgLog.e("adjustId：$adjustId")
                SharedPreferencesUtils.setString("MgAdjustId", adjustId)
                destroyTimer()
            }
        }, 0, 200)
    }

    private fun destroyTimer() {
        timer?.cancel()
        timer = null
    }

    override fun onGameActivityResume(activity: Activity) {
        // Game and ordinary activity callbacks both forward to Adjust, so either kind of screen
        // keeps session tracking going.
        Adjust.onResume()
    }

    override fun onGameActivityPause(activity: Activity) {
        Adjust.onPause()
    }

    override fun onActivityResume(activity: Activity) {
        Adjust.onResume()
    }

    override fun onActivityPause(activity: Activity) {
        Adjust.onPause()
    }

    override fun logEvent(
        context: Context,
        eventName: String,
        eventToken: String?,
        extendParams: Map<String, String>?
    ) {
        // A token passed by the caller wins; otherwise one is looked up by name, e.g.
        // logEvent(ctx, "level_up", null, {"lv":"5"}) sends sdkEvents["level_up"] with callback
        // parameter lv=5.
        var token = eventToken
        if (TextUtils.isEmpty(token)) {
            token = getAdjustToken(eventName)
        }
        if (!TextUtils.isEmpty(token)) {
            val adjustEvent = AdjustEvent(token)
            if (!extendParams.isNullOrEmpty()) {
                for ((key, value) in extendParams) {
                    adjustEvent.addCallbackParameter(key, value)
                }
            }
            Adjust.trackEvent(adjustEvent)
        } else {
            MgLog.d("事件：$eventName 的token为空，不发送adjust事件")
        }
    }

    override fun logPurchase(
        context: Context,
        eventName: String,
        orderId: String,
        valToSum: Double,
        currency: String,
        extendParams: Map<String, String>?
    ) {
        // Purchases never take a caller token; an unmapped event name means nothing is sent.
        val eventToken = getAdjustToken(eventName)
        if (!TextUtils.isEmpty(eventToken)) {
            val adjustEvent = AdjustEvent(eventToken)
            if (!extendParams.isNullOrEmpty()) {
                for ((key, value) in extendParams) {
                    adjustEvent.addCallbackParameter(key, value)
                }
            }
            if (!TextUtils.isEmpty(orderId)) {
                // The order id is attached only when it is non-empty; revenue is always set, e.g.
                // 4.99 with "USD".
                adjustEvent.setOrderId(orderId)
            }
            adjustEvent.setRevenue(valToSum, currency)
            Adjust.trackEvent(adjustEvent)
        } else {
            MgLog.d("事件：$eventName 的token为空，不发送adjust事件")
        }
    }

    fun getAdjustToken(eventName: String): String? {
        // Returns null for names the map lacks; the first call triggers the asset load.
        return sdkEvents[eventName]
    }

    fun getAdjustAdId(): String {
        // Falls back to "" when no id has been stored yet, so callers always get a non-null
        // string.
        return SharedPreferencesUtils.getString("MgAdjustId", "") ?: ""
    }

}
