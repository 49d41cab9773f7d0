/*
 * Routes third-party login requests to presenters registered by tag, and keeps the last login
 * details. The companion's setUp fills a tag-to-presenter map from a string array resource,
 * creating each presenter lazily by reflection. Its reqAuth cancels any request in flight, then
 * hands the new request, under a mutex, to the presenter for the tag. A presenter's default
 * reqAuth polls its own authResult and isCancelled fields until a result arrives, the request is
 * cancelled, or two minutes pass, so an implementation delivers its outcome through
 * makeThirdAuthResult.
 */
package com.prinoren.core.common.inf

import android.app.Activity
import androidx.fragment.app.Fragment
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.SharedPreferencesUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * 第三方登录授权 接口。
 */
interface IThirdAuthPresenter {

    /**
     * 登录授权
     */
    suspend fun reqAuth(activity: Activity?, fragment: Fragment? = null): ThirdAuthResult = withContext(Dispatchers.IO) {
        // Polls every 50 ms on the IO dispatcher until a stored result or the cancel flag ends the
        // wait.
        val beginTime = System.currentTimeMillis()
        while (authResult == null && !isCancelled) {
            // After 120000 ms a TIMEOUT result is stored, which ends the loop at its next check.
            if (System.currentTimeMillis() - beginTime > 2 * 60 * 1000L) {//超过2分钟超时
                makeThirdAuthResult(ThirdAuthResult(statusCode = CommonStatusCode.TIMEOUT.code, statusDes = CommonStatusCode.TIMEOUT.des))
            }
            try {
                Thread.sleep(50)
            } catch (e: Throwable) {
                // If the sleep is interrupted, yield gives a cancelled coroutine a point at which
                // to stop.
                yield()
            }
        }
        // A result that arrived before the cancel flag wins over CANCEL.
        if (isCancelled && authResult == null) {
            makeThirdAuthResult(ThirdAuthResult(statusCode = CommonStatusCode.CANCEL.code, statusDes = CommonStatusCode.CANCEL.des))
        }
        val ret = authResult!!
        // Clearing the field lets the next request start waiting from empty.
        authResult = null
        return@withContext ret
    }

    fun makeThirdAuthResult(
        thirdAuthResult: ThirdAuthResult
    ) {
        // Storing a result here ends the polling loop in reqAuth.
        authResult = thirdAuthResult
    }

    /**
     * 注销
     */
    fun undoAuth(activity: Activity, fragment: Fragment? = null, callback: (() -> Unit)? = null)

    /**
     * 获取历史登录信息
     */
    fun getLastLoginInfo(key: String): String {
        // An empty string means no info, so the companion falls back to shared preferences.
        return ""
    }

    /**
     * 设置历史登录信息
     */
    fun setLastLoginInfo(map: Map<String, Any?>) {

    }

    /**
     * 登录结果
     */
    var authResult: ThirdAuthResult?

    /**
     * 是否取消登录
     */
    var isCancelled: Boolean

    /**
     *  是否需要接入 openIdsTurbo
     */
    var needOpenIdsTurbo: Boolean

    companion object {
        /**
         * Maps a tag to a presenter that is created only when its value is first read.
         */
        private val THIRDAUTHPRESENTERS = mutableMapOf<String, Lazy<IThirdAuthPresenter>>()
        /**
         * The presenter serving the request in progress, so that a newer request can cancel it.
         */
        private var iPreThirdAuthPresenter: IThirdAuthPresenter? = null
        private val authLock = Mutex()

        const val SP_KEY_LASTLOGINPLATFORMTYPE = "lastLoginPlatformType"
        const val SP_KEY_LASTLOGINPLATFORMTOKEN = "lastLoginPlatformToken"
        const val SP_KEY_LASTLOGINPLATFORMUID = "lastLoginPlatformUid"
        const val SP_KEY_LASTLOGINTHIRDUID = "lastLoginThirdUId"
        const val SP_KEY_LASTLOGINEMAIL = "lastLoginEmail"
        const val SP_KEY_LASTLOGINPWD = "lastLoginPwd"
        const val SP_KEY_LASTLOGINPWDLENGHT = "lastLoginPwdLength"//历史登录密码的长度
        const val SP_KEY_ISFIRSTLOGIN = "isFirstLogin"

        fun setUp() {
            // Each item must be "tag,className": "a, pkg.AuthA" maps tag "a" to whatever
            // pkg.AuthA.getInstance() returns. An item without a comma throws, and a repeated tag
            // keeps the last class.
            val arr = ResourceUtil.findStringArrayByName("thirdAuthPresenters")
            arr?.forEach {
                val kv = it.split(",")
                val k = kv[0].trim()
                val className = kv[1].trim()
                THIRDAUTHPRESENTERS[k] = lazy {
                    val clazz = Class.forName(className)
                    clazz.getMethod("getInstance").invoke(clazz) as IThirdAuthPresenter
                }
            }
        }

        fun useLoginBox(platform: String?): Boolean {
            if (!platform.isNullOrEmpty()) {
                // Reading value instantiates the presenter, so this is true whenever the
                // platform's tag is registered, and a failing getInstance throws here.
                return THIRDAUTHPRESENTERS[PlatformDef.getPlatformDefByName(platform).platformName]?.value != null
            }
            return false
        }

        fun getLastLoginInfo(key: String): String {
            val thirdPresenter = THIRDAUTHPRESENTERS[PlatformDef.STOREPLATFORM.platformName]
            val info = thirdPresenter?.value?.getLastLoginInfo(key) ?: ""
            // The store-platform presenter answers first. An empty answer falls back to shared
            // preferences, where the platform type is an Int, so a stored 3 returns "3"; keys such
            // as email or password return empty here.
            return if (info.isNotEmpty()) {
                info
            } else {
                when (key) {
                    SP_KEY_LASTLOGINPLATFORMTYPE -> {
                        SharedPreferencesUtils.getInt(key).toString()
                    }
                    SP_KEY_LASTLOGINPLATFORMTOKEN,
                    SP_KEY_LASTLOGINPLATFORMUID,
                    SP_KEY_LASTLOGINTHIRDUID -> {
                        SharedPreferencesUtils.getString(key)
                    }

                    else ->
                        ""
                }
            }
        }

        fun setLastLoginInfo(map: Map<String, Any?>) {
            // Shared preferences are written first; then the store-platform presenter, if
            // registered, gets the same map.
            SharedPreferencesUtils.setMap(map)
            val thirdPresenter = THIRDAUTHPRESENTERS[PlatformDef.STOREPLATFORM.platformName]
            thirdPresenter?.value?.setLastLoginInfo(map)
        }

        fun undoAuth(tag: String, activity: Activity, fragment: Fragment? = null, callback: (() -> Unit)? = null) {
            // An unknown tag does nothing, and the callback is not called.
            THIRDAUTHPRESENTERS[tag]?.value?.undoAuth(activity, fragment, callback)
        }

        /**
         * 登录接口
         * needOpenIdsTurbo 是否需要接入 openIdsTurbo
         */
        suspend fun reqAuth(needOpenIdsTurbo: Boolean, tag: String, activity: Activity?, fragment: Fragment? = null): ThirdAuthResult {
            // The previous request's polling loop then returns CANCEL; this one waits for it to end
            // before it takes the presenter, so the two never share one flag or result.
            iPreThirdAuthPresenter?.isCancelled = true
            return authLock.withLock {
                // An unregistered tag throws here.
                iPreThirdAuthPresenter = THIRDAUTHPRESENTERS[tag]!!.value
                // Reset because a previous request may have left it true.
                iPreThirdAuthPresenter!!.isCancelled = false
                iPreThirdAuthPresenter!!.needOpenIdsTurbo = needOpenIdsTurbo
                val result = iPreThirdAuthPresenter!!.reqAuth(activity, fragment)
                // Cleared so that a later call does not cancel a presenter that has already
                // finished.
                iPreThirdAuthPresenter = null
                result
            }
        }
    }

}
