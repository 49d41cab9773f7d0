/*
 * Implements the SDK entry singleton that a game calls for init, login, payment, sharing, role
 * reporting and feature links. Init runs through initSdk: a server init request comes first, then
 * handleInitConfig picks a cached or freshly fetched SdkConfig. The callback then publishes
 * results to CommonDataDepot live data, and callbackInitSuccess finally notifies the game's
 * SdkListener. The flags isIniting, isInited, isWaitToLogin, isLoging and isPaying are shared by
 * all entry points; they drop repeated calls and hold a login that arrives before init has
 * finished. Most feature methods read flags from the published SdkConfig UI model and do nothing
 * when the model is absent or the flag is not true.
 */
package com.prinoren.sdk.entrance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import android.text.TextPaint
import android.text.TextUtils
import androidx.collection.ArrayMap
import androidx.core.content.FileProvider
import com.prinoren.adjust.AdjustPresenter
import com.prinoren.appevents.AppEventsPresenter
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PayStatusCode
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.share.ShareObject
import com.prinoren.core.common.util.BitmapUtils
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.MgUtils
import com.prinoren.core.common.util.NetworkUtils
import com.prinoren.core.common.util.ReflectUtil
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.ScreenUtil
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.common.util.http.GsonUtil
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.core.widget.MgDialog
import com.prinoren.core.widget.MgLoading
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.SplashView
import com.prinoren.data.DataManager
import com.prinoren.facebook.FacebookPresenter
import com.prinoren.firebase.FirebaseRemoteConfigHelper
import com.prinoren.sdk.SdkApplication
import com.prinoren.sdk.entrance.listener.SdkListener
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.HeartbeatPresenter
import com.prinoren.task.InitTaskPresenter
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.RoleInfo
import com.prinoren.task.bean.request.ReqInitData
import com.prinoren.task.bean.request.SdkConfigData
import com.prinoren.task.bean.response.ReqInitResult
import com.prinoren.task.bean.response.SdkConfig
import com.prinoren.task.bean.response.SdkConfigResult
import com.prinoren.task.constant.TaskConfig
import com.prinoren.task.inf.IStorePayPresenter
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.presenter.ISdkDataPresenter
import com.prinoren.ui.presenter.ISdkInitCallback
import com.prinoren.ui.presenter.ISdkUiPresenter
import com.prinoren.ui.widget.floatview.FloatManager
import com.safedk.android.utils.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

/**
 * The constructor is private, so the only instance comes from the companion's lazily created,
 * synchronized instance property.
 */
class MgSDKManager private constructor() : PrinoRenSdk() {

    /**
     * 延迟初始化 sdkUiPresenter
     */
    private val sdkUiPresenter: ISdkUiPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SdkUiPresenter.getInstance() }

    /**
     * 延迟初始化 sdkDataPresenter
     */
    private val sdkDataPresenter: ISdkDataPresenter? by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The implementation class name is read from a string resource and instantiated by
        // reflection. When the resource is empty this stays null, and callbackInitSuccess then
        // reports success directly instead of waiting for a data presenter.
        val className = ResourceUtil.findStringByName("data_presenter")
        if (!TextUtils.isEmpty(className)) {
            ReflectUtil.getClassInstance(className) as ISdkDataPresenter?
        } else null
    }

    /**
     * sdkListener 接口实例对象
     */
    private lateinit var sdkListener: SdkListener

    /**
     * 初始化请求结果
     */
    private var reqInitResult: ReqInitResult? = null

    /**
     * 是否正在初始化
     */
    private var isIniting = false

    /**
     * 是否已经初始化
     */
    private var isInited = false

    /**
     * 是否等待登录
     */
    private var isWaitToLogin = false

    /**
     * 是否正在登录
     */
    private var isLoging = false

    /**
     * 是否正在支付
     */
    private var isPaying = false

    /**
     * 是否需要处理初始化错误
     */
    private var needTohandleInitFailed = false

    /**
     * Posted to the UI thread so callers may invoke it from any thread.
     */
    override fun showSplashView(activity: Activity, splashFinishListener: SplashView.SplashFinishListener?) {
        RunnableHandler.runOnUiThread {
            MgLog.d("showSplashView")
            SplashView.showSplashView(activity, splashFinishListener)
        }
    }

    /**
     * Returns the context produced by ResourceUtil.changeLocale, so the host activity's resources
     * follow the locale that helper applies.
     */
    override fun attachBaseContext(context: Context): Context {
        return ResourceUtil.changeLocale(context, null)
    }

    /**
     * Forwarded only when the application is an SdkApplication; with any other Application class
     * the result is ignored.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        (activity.application as? SdkApplication)?.onActivityForResult(activity, requestCode, resultCode, data)
    }

    override fun onNewIntent(activity: Activity, data: Intent?) {
        (activity.application as? SdkApplication)?.onActivityNewIntent(activity, data)
    }

    /**
     * The chosen exit type reaches the game only after init has stored a listener; before that the
     * choice is dropped.
     */
    override fun showExitDialog(activity: Activity) {
        sdkUiPresenter.showExitDialog { exitType ->
            if (::sdkListener.isInitialized) {
                sdkListener.onExit(exitType)
            }
        }
    }

    /**
     * Like the other activity callbacks, this is forwarded only through an SdkApplication.
     */
    override fun onRequestPermissionsResult(
        activity: Activity, requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        (activity.application as? SdkApplication)?.onActivityPermissionResult(
            activity, requestCode, permissions, grantResults
        )
    }

    override fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {
        // The navigation bar is hidden again each time the window regains focus, because dialogs
        // or other windows may have brought it back.
        if (hasFocus) {
            ScreenUtil.getInstance(activity).hideNavigationBar(activity.window)
        }
    }

    /**
     * initSdk runs first and returns at once when init is running or finished. The listener is
     * only stored after the agreement callback, so any init outcome that arrives earlier skips the
     * failure dialog and the listener call.
     */
    override fun init(activity: Activity, sdkListener: SdkListener) {
        initSdk()
        sdkUiPresenter.showAgreement {
            RunnableHandler.runOnUiThread {
                this@MgSDKManager.sdkListener = sdkListener
                // Already initialized: success is replayed after 200 ms so the game gets
                // onInitSuccess even though the request finished before the listener existed.
                if (isInited) {
                    RunnableHandler.postDelayed({
                        callbackInitSuccess()
                    }, 200)
                    return@runOnUiThread
                }
                // Still running: a loading view is shown, and the request callback later hides it
                // and reports the outcome.
                if (isIniting) {
                    MgLoading.showLoading(activity)
                    return@runOnUiThread
                }
                // Neither running nor done means the earlier attempt finished and failed while no
                // listener was set, so the failure dialog is shown here instead.
                handleInitFailed(activity)
            }
        }
    }

    /**
     * 初始化SDK 请求渠道初始化
     */
    internal fun initSdk() {
        // Guards against duplicate requests. Since isIniting is set before the coroutine starts, a
        // second call made while the first is in flight returns immediately.
        if (isIniting || isInited) return
        IThirdAuthPresenter.setUp()
        IStorePayPresenter.initStorePay()
        isIniting = true
        // Loading is only shown once a listener exists, that is, on retries from the failure
        // dialog or from login, not on the silent first start.
        if (::sdkListener.isInitialized) {
            MgDialog.hideDialog()
            MgLoading.hideLoading()
            MgLoading.showLoading(ContextUtil.getCurrentActivity())
        }
        // The coroutine performs the init request and resolves the SdkConfig before the callback
        // runs. The callback clears isIniting, stores the result, and either marks init done and
        // reports success, or shows the failure dialog when a listener is set.
        RunnableHandler.runWithCoroutine(coroutine = {
            val reqInitResult = InitTaskPresenter.sdkInit(ReqInitData())
            handleInitConfig(reqInitResult, 0)
            reqInitResult
        }, callback = {
            isIniting = false
            MgLoading.hideLoading()
            MgDialog.hideDialog()
            this@MgSDKManager.reqInitResult = it
            if (it.res.isSuccess) {
                // Marking isInited must come before callbackInitSuccess, because a waiting login()
                // re-checks isInited and would otherwise queue itself again.
                handleInitSuccess(it)
                callbackInitSuccess()
            } else {
                if (::sdkListener.isInitialized) {
                    handleInitFailed(ContextUtil.getGameActivity())
                }
            }
        })
    }

    /**
     * Chooses between the cached config and a network fetch by comparing config versions. For
     * example, a stored version of 5 and a server version of 5 reuse the cached JSON, while a
     * stored version of 3 against a server version of 5 triggers a fetch.
     */
    private suspend fun handleInitConfig(reqInitResult: ReqInitResult, curRetryCount: Int) {
        // A failed init response skips config handling; the failure dialog appears only when a
        // listener is already set.
        if (!reqInitResult.res.isSuccess) {
            if (::sdkListener.isInitialized) {
                handleInitFailed(ContextUtil.getGameActivity())
            }
            return
        }
        val sdkConfigVersion = SharedPreferencesUtils.getInt(SP_KEY_SDKCONFIG_VERSION)
        if (sdkConfigVersion >= reqInitResult.sdkConfigVersion) {
            val sdkConfigJson = SharedPreferencesUtils.getString(SP_KEY_SDKCONFIG)
            MgLog.d(sdkConfigJson)
            val sdkConfig = GsonUtil.getInstance().fromJson(sdkConfigJson, SdkConfig::class.java)
            if (sdkConfig != null) {
                handleSdkConfig(sdkConfig)
            } else {
                // curRetryCount starts at 0, so up to three retries follow an unparsable cache
                // before the failure dialog is shown.
                if (curRetryCount >= 3) {
                    if (::sdkListener.isInitialized) {
                        handleInitFailed(ContextUtil.getGameActivity())
                    }
                    return
                }
                // Resetting the stored version to 0 means the retry compares 0 with the server
                // version; any server version above 0 therefore sends the retry to the network
                // branch.
                SharedPreferencesUtils.setMap(ArrayMap<String, Any>().apply {
                    set(SP_KEY_SDKCONFIG_VERSION, 0)
                })
                handleInitConfig(reqInitResult, curRetryCount + 1)
            }
        } else {
            // Requests the full configuration; the type value "all" is sent as given.
            val sdkConfigData = SdkConfigData()
            sdkConfigData.sdkConfigType = "all"
            val sdkConfigResult = OkHttpUtil.getInstance().postJsonData(
                TaskConfig.buildAdvancedApiUrl("/sdk/DataReport/sdkConfig"), sdkConfigData, SdkConfigResult::class.java
            )
            // The cache and its version are written only after a successful fetch with a non-null
            // config, so a failed fetch leaves the old cache and version in place and the next
            // init fetches again.
            if (sdkConfigResult != null && sdkConfigResult.res?.isSuccess == true) {
                val sdkConfig = sdkConfigResult.sdkConfig
                if (sdkConfig != null) {
                    handleSdkConfig(sdkConfig)
                    SharedPreferencesUtils.setMap(ArrayMap<String, Any>().apply {
                        set(SP_KEY_SDKCONFIG, GsonUtil.getInstance().toJson(sdkConfig))
                        set(SP_KEY_SDKCONFIG_VERSION, reqInitResult.sdkConfigVersion)
                    })
                }
            }
        }
    }

    /**
     * Passes the Adjust section on when present, then posts the config for the feature checks. Any
     * invite image is downloaded in the background.
     */
    private fun handleSdkConfig(sdkConfig: SdkConfig?) {
        sdkConfig?.adjust?.let {
            AdjustPresenter.instance.initEvent(it)
        }
        // postValue updates the live data asynchronously, so readers of .value right after this
        // call may still see the previous config.
        CommonDataDepot.sdkConfigLiveData.postValue(sdkConfig)
        RunnableHandler.runWithCoroutine(coroutine = {
            val inviteImg = sdkConfig?.invite?.inviteImg ?: return@runWithCoroutine
            val inviteImgUrl =
                if (inviteImg.containsKey(BasicInfo.getInstance().language)) inviteImg[BasicInfo.getInstance().language] else inviteImg["en"]
            inviteImgUrl ?: return@runWithCoroutine
            val bitmap = BitmapUtils.loadBitmapFromUrl(inviteImgUrl)
            if (bitmap != null) {
                // The image is saved to the cache directory and the current language's map entry
                // is overwritten with the content URI. shareInviteCode then sees a non-http value
                // and reads that local file instead of downloading again. The entry is written
                // under the current language even when the URL came from the "en" fallback.
                val fileUri: Uri = saveBitmap(bitmap, "shareInvite.png")
                inviteImg[BasicInfo.getInstance().language] = fileUri.toString()
            }
        })
    }

    /**
     * 处理 SDK 初始化成功
     * @param reqInitResult 初始化结果
     */
    private fun handleInitSuccess(reqInitResult: ReqInitResult) {
        // Keeps the existing continent when the response has none. Role info is cleared so no role
        // from before init is kept.
        BasicInfo.getInstance().continent = reqInitResult.continent ?: BasicInfo.getInstance().continent
        CommonDataDepot.configLiveData.postValue(reqInitResult)
        CommonDataDepot.roleInfoLiveData.postValue(null)
        isInited = true
        // Store product details are queried with the fresh init result once init is marked done.
        IStorePayPresenter.querySkuDetails(reqInitResult)
    }

    /**
     * 处理初始化失败
     */
    private fun handleInitFailed(activity: Activity, msg: String? = null) {
        // An explicit message wins over the server's message. Any message shorter than 5
        // characters is replaced by the localized default; for example null counts as length 0 and
        // "err" as length 3, so both show tips_init_failed.
        var showMsg: String? = msg ?: reqInitResult?.res?.msg
        if ((showMsg?.length ?: 0) < 5) {
            showMsg = ResourceUtil.findStringByName("tips_init_failed")
        }
        val yesStr = ResourceUtil.findStringByName("tips_init_try")
        val noStr = ResourceUtil.findStringByName("tips_init_wifi_setting")
        RunnableHandler.runOnUiThread {
            // The first label and action open Wi-Fi settings, and the second retries initSdk. The
            // flag stores the negation of the value returned by showDialog.
            needTohandleInitFailed = !MgDialog.showDialog(activity, showMsg!!, noStr, { NetworkUtils.toWifiSettings(activity) }, yesStr, { initSdk() })
        }
    }

    /**
     * With a data presenter, success is reported only after its own init callback; without one,
     * the listener is called at once. Either way, a login queued by isWaitToLogin is run after
     * success.
     */
    private fun callbackInitSuccess() {
        sdkDataPresenter?.also {
            it.onSdkInit(ContextUtil.getGameActivity(), object : ISdkInitCallback {
                override fun onInitSuccess() {
                    MgLoading.hideLoading()
                    MgDialog.hideDialog()
                    if (::sdkListener.isInitialized) {
                        sdkListener.onInitSuccess()
                    }
                    if (isWaitToLogin) {
                        login()
                    }
                }

                // A presenter failure takes the same retry dialog as a server failure, showing the
                // presenter's message when it has at least 5 characters.
                override fun onInitFail(code: Int, msg: String?) {
                    MgLoading.hideLoading()
                    MgDialog.hideDialog()
                    handleInitFailed(ContextUtil.getGameActivity(), msg)
                }
            })
        } ?: run {
            if (::sdkListener.isInitialized) {
                sdkListener.onInitSuccess()
            }
            if (isWaitToLogin) {
                login()
            }
        }
    }

    /**
     * Runs on the UI thread. Before init completes, it starts init if needed and sets
     * isWaitToLogin, so callbackInitSuccess repeats this call later.
     */
    override fun login() {
        RunnableHandler.runOnUiThread {
            if (!isInited && !isIniting) {
                initSdk()
            }
            if (!isInited) {
                isWaitToLogin = true
                return@runOnUiThread
            }
            // isLoging blocks repeated taps. The delayed reset after 2000 ms releases it even when
            // no login result arrives; otherwise the login callback clears it.
            if (isLoging) return@runOnUiThread
            isWaitToLogin = false
            isLoging = true
            RunnableHandler.postDelayed({ isLoging = false }, 2000)
            // The logout handler is registered again on each login before the login UI opens. It
            // hides the float view under the same version and config conditions used when showing
            // it, and it stops the heartbeat.
            sdkUiPresenter.logoutCallback {
                // The float view is only managed when the init result's currentVersion is null or
                // blank and the config enables floatShow.
                if (CommonDataDepot.configLiveData.value!!.currentVersion.isNullOrBlank()) {
                    val floatShow = CommonDataDepot.sdkConfigLiveData.value?.ui?.model?.floatShow
                    if (floatShow == true) {
                        FloatManager.dismiss()
                    }
                }
                HeartbeatPresenter.cancelHeartbeat()
                if (::sdkListener.isInitialized) {
                    sdkListener.onLogoutSuccess()
                }
            }
            sdkUiPresenter.login {
                isLoging = false
                if (it.res.isSuccess) {
                    // A successful login flagged cancelUser opens the cancel-user flow, and the
                    // game receives a CANCEL login failure instead of a success.
                    if (it.cancelUser) {
                        cancelUser()
                        if (::sdkListener.isInitialized) {
                            sdkListener.onLoginFail(
                                CommonStatusCode.CANCEL.code, CommonStatusCode.CANCEL.des
                            )
                        }
                        return@login
                    }
                    // The heartbeat and data-layer login info are set before the game is told
                    // about success, so the game's follow-up calls already see the logged-in
                    // state.
                    HeartbeatPresenter.startHeartbeat()
                    DataManager.getInstance().setLoginInfo(it.platformId, it.platformUId)
                    sdkDataPresenter?.onSdkLoginSuccess(it.platformUId)
                    if (::sdkListener.isInitialized) {
                        sdkListener.onLoginSuccess(it.secondToken)
                    }
                    if (CommonDataDepot.configLiveData.value!!.currentVersion.isNullOrBlank()) {
                        val floatShow = CommonDataDepot.sdkConfigLiveData.value?.ui?.model?.floatShow
                        if (floatShow == true) {
                            FloatManager.show()
                        }
                    }
                } else {
                    if (::sdkListener.isInitialized) {
                        sdkListener.onLoginFail(it.res.code, it.res.msg)
                    }
                }
            }
        }
    }

    override fun onLoginServerFail(code: String, msg: String) {}

    /**
     * Returns null until a login result has been published.
     */
    override fun getLoginUid(): String? {
        return CommonDataDepot.loginResultLiveData.value?.platformUId
    }

    /**
     * Opens only when the config enables the user center; otherwise the call is ignored.
     */
    override fun userCenter() {
        val uiModel = CommonDataDepot.sdkConfigLiveData.value?.ui?.model
        if (uiModel?.userCenter == true) {
            RunnableHandler.runOnUiThread { sdkUiPresenter.userCenter() }
        }
    }

    override fun vipCenter() {
        val uiModel = CommonDataDepot.sdkConfigLiveData.value?.ui?.model
        if (uiModel?.vipCenter == true) {
            RunnableHandler.runOnUiThread { sdkUiPresenter.vipCenter() }
        }
    }

    /**
     * Lets the game ask whether a feature button should be shown. Each known key maps to one UI
     * model flag; a missing config, a flag that is not true, or an unknown key all give false.
     */
    override fun shouldInvoke(type: String): Boolean {
        val uiModel = CommonDataDepot.sdkConfigLiveData.value?.ui?.model
        return when (type) {
            "DISCORD_COMMUNITY" -> {
                uiModel?.discord == true
            }

            "VIP_CENTER" -> {
                uiModel?.vipCenter == true
            }

            "USER_CENTER" -> {
                uiModel?.userCenter == true
            }

            "FANS" -> {
                uiModel?.fans == true
            }

            "SHARE" -> {
                uiModel?.share == true
            }

            "CANCEL_USER" -> {
                uiModel?.cancelUser == true
            }

            "COMMUNITY" -> {
                uiModel?.community == true
            }

            "RATE_US" -> {
                uiModel?.rateUs == true
            }

            else -> {
                return false
            }
        }
    }

    override fun logout() {
        RunnableHandler.runOnUiThread { sdkUiPresenter.logout() }
    }

    /**
     * Publishes the role, stores server and role ids in the data layer, reports the role map under
     * a fixed event id, and forwards the role to the data presenter when one exists.
     */
    override fun updateRoleInfo(roleInfo: RoleInfo) {
        CommonDataDepot.roleInfoLiveData.postValue(roleInfo)
        DataManager.getInstance().setRoleInfo(roleInfo.serverId, roleInfo.roleId)
        sensorsTrack("10006", roleInfo.toDataMap())
        sdkDataPresenter?.updateRoleInfo(roleInfo)
    }

    override fun onCreateRole(roleInfo: RoleInfo) {
        CommonDataDepot.roleInfoLiveData.postValue(roleInfo)
        DataManager.getInstance().setRoleInfo(roleInfo.serverId, roleInfo.roleId)
        sensorsTrack("10005", roleInfo.toDataMap())
        sdkDataPresenter?.onCreateRole(roleInfo)
    }

    /**
     * Reports under the same event id as onCreateRole, but sends the error code and message (plus
     * the user id when logged in) instead of the role map.
     */
    override fun onCreateRoleFail(code: String, msg: String) {
        val map: MutableMap<String, String> = HashMap<String, String>()
        CommonDataDepot.loginResultLiveData.value?.platformUId?.let {
            map["platformUId"] = it
        }
        map["eCode"] = code
        map["eMsg"] = msg
        sensorsTrack("10005", map)
    }

    override fun onLoginServer(roleInfo: RoleInfo) {
        CommonDataDepot.roleInfoLiveData.postValue(roleInfo)
        DataManager.getInstance().setRoleInfo(roleInfo.serverId, roleInfo.roleId)
        sensorsTrack("10007", roleInfo.toDataMap())
        sdkDataPresenter?.onLoginServer(roleInfo)
    }

    /**
     * Requires a successful login result; without one the game gets error code -1 at once. A pay
     * call arriving while another is in progress is dropped without any callback.
     */
    override fun pay(paymentInfo: PaymentInfo) {
        RunnableHandler.runOnUiThread {
            if (CommonDataDepot.loginResultLiveData.value?.res?.isSuccess != true) {
                sdkListener.onPayFail(paymentInfo.gameExt, -1, "Please log in first!")
                return@runOnUiThread
            }
            if (isPaying) {
                return@runOnUiThread
            }
            IStorePayPresenter.prePay(
                ContextUtil.getGameActivity(), paymentInfo
            ) { activity, paymentInfo ->
                if (paymentInfo.payChannelId == 0) {
                    sdkListener.onPayFail(paymentInfo.gameExt, CommonStatusCode.CANCEL.code, CommonStatusCode.CANCEL.des)
                    return@prePay
                }
                // isPaying is set only after a channel is chosen. The delayed runnable releases it
                // after 60 * 1000 = 60000 ms if no result ever arrives, and the callback removes
                // that runnable when a result does arrive.
                isPaying = true
                val cancelPayRunnable: Runnable = Runnable {
                    isPaying = false
                }
                RunnableHandler.postDelayed(cancelPayRunnable, 60 * 1000)
                // The login result is known to be successful from the check above, so its user id
                // and auth token are copied into the payment.
                paymentInfo.platformUId = CommonDataDepot.loginResultLiveData.value!!.platformUId
                paymentInfo.authToken = CommonDataDepot.loginResultLiveData.value!!.authToken
                RunnableHandler.runWithCoroutine(onStart = {
                    MgLoading.showLoading(ContextUtil.getCurrentActivity())
                }, coroutine = { IStorePayPresenter.pay(ContextUtil.getGameActivity(), paymentInfo) }, callback = {
                    RunnableHandler.removeCallbacks(cancelPayRunnable)
                    isPaying = false
                    MgLoading.hideLoading()
                    if (it.code == CommonStatusCode.SUCCESS.code) {
                        sdkListener.onPaySuccess(it.gameExt)
                    } else {
                        // Cancels and blank messages are not toasted. A NEEDBIND result also opens
                        // account binding before the failure is reported.
                        if (it.code != CommonStatusCode.CANCEL.code && !it.msg.isNullOrBlank()) {
                            MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(), it.msg!!)
                        }
                        if (it.code == PayStatusCode.NEEDBIND.code) {
                            sdkUiPresenter.bindAccountFromPayment()
                        }
                        sdkListener.onPayFail(it.gameExt, it.code, it.msg)
                    }
                })
            }
        }
    }

    /**
     * Shares the init result's share address to the platform "FB", but only when the config
     * enables sharing.
     */
    override fun share() {
        val uiModel = CommonDataDepot.sdkConfigLiveData.value?.ui?.model
        if (uiModel?.share == true) {
            share(
                ShareObject.Builder().sharePlatform("FB").shareUrl(CommonDataDepot.configLiveData.value?.shareAddress)
                    .build()
            )
        }
    }

    /**
     * Does nothing when the inviteConfig asset lookup returns an empty string or no invite config
     * has been published. The image comes from a remote URL, or from the local content URI that
     * handleSdkConfig stored; only the invite code is drawn on it.
     */
    fun shareInviteCode(inviteCode: String?) {
        if (ResourceUtil.getStringFromAssets("inviteConfig", "json").isEmpty()) {
            return
        }
        val invite = CommonDataDepot.sdkConfigLiveData.value?.invite
        invite?.let { itInvite ->
            RunnableHandler.runWithCoroutine(coroutine = {
                val inviteImg = itInvite.inviteImg!!
                val inviteImgUrl =
                    if (inviteImg.containsKey(BasicInfo.getInstance().language)) inviteImg[BasicInfo.getInstance().language] else inviteImg["en"]
                if (inviteImgUrl == null) {
                    return@runWithCoroutine null
                }
                return@runWithCoroutine if (inviteImgUrl.startsWith("http")) {
                    return@runWithCoroutine BitmapUtils.loadBitmapFromUrl(inviteImgUrl)
                } else {
                    val inviteImgUri = Uri.parse(inviteImgUrl)
                    return@runWithCoroutine loadBitmapFromUri(inviteImgUri)
                }
            }, callback = { bitmap ->
                bitmap?.let {
                    // A mutable ARGB_8888 copy is needed because Canvas can only draw on a mutable
                    // bitmap; the source bitmap is recycled right after copying.
                    val mutableBitmap: Bitmap? = it.copy(Bitmap.Config.ARGB_8888, true)
                    it.recycle()
                    val canvas = mutableBitmap?.let { it1 -> Canvas(it1) }
                    // The localized invite text is not drawn on the image. It becomes the share
                    // text, falling back to the "en" entry and then to an empty string.
                    val inviteText =
                        if (itInvite.inviteText!!.containsKey(BasicInfo.getInstance().language)) itInvite.inviteText!![BasicInfo.getInstance().language] else itInvite.inviteText!!["en"]
                    val inviteStr = inviteText ?: ""
                    val codeText = inviteCode ?: ""
                    val textPaint = TextPaint()
                    textPaint.textSize = itInvite.textSize ?: 0f
                    textPaint.color = itInvite.textColor?.let { color -> Color.parseColor(color) }!!
                    textPaint.textAlign = Paint.Align.LEFT
                    val path = Path()
                    // The code is drawn along a straight path from (startX, startY) to (endX,
                    // endY), with missing coordinates defaulting to 0. For example, start (100,
                    // 400) and end (500, 400) lay the text horizontally at y 400.
                    path.moveTo(itInvite.startX ?: 0f, itInvite.startY ?: 0f)
                    path.lineTo(itInvite.endX ?: 0f, itInvite.endY ?: 0f)
                    canvas?.drawTextOnPath(codeText, path, 0F, 0F, textPaint)
                    // The file is named after the invite code, so sharing the same code again
                    // overwrites the earlier image.
                    val fileUri: Uri = saveBitmap(mutableBitmap!!, "$inviteCode.png")
                    shareInviteImage(ContextUtil.getGameActivity(), fileUri, inviteStr)
                }
            })
        }
    }

    /**
     * 保存bitmap到本地缓存目录中
     */
    private fun saveBitmap(bitmap: Bitmap, fileName: String): Uri {
        // Writes into the app cache directory and deletes any existing file of that name first.
        // The returned content URI uses the authority formed by the package name plus
        // ".mgfileprovider", which must match a FileProvider declared in the manifest.
        val path: String? = ContextUtil.getApplicationContext().getCacheDir().getPath()
        val myFile = File("$path/" + fileName)
        if (myFile.exists()) {
            myFile.delete()
        }
        try {
            FileOutputStream(myFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.flush()
            }
        } catch (e: IOException) {
            // Write failures are only printed, and the URI is still built for the file path.
            e.printStackTrace()
        }
        return FileProvider.getUriForFile(
            ContextUtil.getGameActivity(), ContextUtil.getGameActivity().getPackageName() + ".mgfileprovider", myFile
        )
    }

    /**
     * Opens the URI through the game activity's content resolver. It returns null when opening
     * throws or when the stream cannot be decoded.
     */
    fun loadBitmapFromUri(uri: Uri): Bitmap? {
        var inputStream: InputStream? = null
        try {
            inputStream = ContextUtil.getGameActivity().getContentResolver().openInputStream(uri)
            return inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 通过系统分享面板分享邀请图片及文案
     */
    private fun shareInviteImage(activity: Activity, imageUri: Uri, shareText: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/jpeg"
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        // The read grant lets the receiving app open the FileProvider content URI attached as
        // EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityLogged(activity, Intent.createChooser(shareIntent, "Share via"))
    }

    /**
     * The platform name is upper-cased with a fixed English locale, so "fb" also matches "FB".
     * "KK" and any other platform do nothing and call back nothing.
     */
    override fun share(shareObject: ShareObject) {
        RunnableHandler.runOnUiThread {
            when (shareObject.getSharePlatform()?.uppercase(Locale.ENGLISH)) {
                "FB" -> {
                    FacebookPresenter.getInstance().share(shareObject, ContextUtil.getGameActivity(), {
                        sdkListener.onShareSuccess(shareObject.getSharePlatform()!!)
                    }, {
                        sdkListener.onShareCancel(shareObject.getSharePlatform()!!)
                    }, {
                        MgLog.e("onShareError:$it")
                        sdkListener.onShareError(shareObject.getSharePlatform()!!)
                    })
                }

                "KK" -> {}
            }
        }
    }

    /**
     * When enabled, shows a dialog whose confirm action opens the store page and whose cancel
     * action does nothing.
     */
    override fun rateUs() {
        val uiModel = CommonDataDepot.sdkConfigLiveData.value?.ui?.model
        if (uiModel?.rateUs == true) {
            RunnableHandler.runOnUiThread {
                val noStr = ResourceUtil.findStringByName("rateus_cancel")
                val yesStr = ResourceUtil.findStringByName("rateus_ok")
                val message = ResourceUtil.findStringByName("tips_rateus")
                MgDialog.showDialog(ContextUtil.getGameActivity(), message, yesStr, { openMarketDetailPage() }, noStr, {})
            }
        }
    }

    /**
     * Same as the three-argument overload with a null event token.
     */
    override fun trackEvent(eventName: String, extendParams: Map<String, String>?) {
        AppEventsPresenter.getInstance().logEvent(ContextUtil.getApplicationContext(), eventName, null, extendParams)
    }

    override fun trackEvent(eventName: String, eventToken: String?, extendParams: Map<String, String>?) {
        AppEventsPresenter.getInstance().logEvent(ContextUtil.getApplicationContext(), eventName, eventToken, extendParams)
    }

    /**
     * Passes the event straight to the data layer; role and create-role reports use this path.
     */
    override fun sensorsTrack(eventId: String, properties: Map<String, String>) {
        DataManager.getInstance().sensorsTrack(eventId, properties)
    }

    override fun showPopup() {
        sdkUiPresenter.showNotice()
    }

    /**
     * Both the config flag and a community address in the init result are needed; otherwise
     * nothing opens.
     */
    override fun community() {
        CommonDataDepot.sdkConfigLiveData.value?.ui?.model?.also {
            if (it.community == true) {
                CommonDataDepot.configLiveData.value?.also { configResult ->
                    configResult.communityAddress?.also { url ->
                        openUrl(ContextUtil.getGameActivity(), url)
                    }
                }
            }
        }
    }

    override fun fans() {
        CommonDataDepot.sdkConfigLiveData.value?.ui?.model?.also {
            if (it.fans == true) {
                CommonDataDepot.configLiveData.value?.also { configResult ->
                    configResult.manualCsAddress?.also { url ->
                        openUrl(ContextUtil.getGameActivity(), url)
                    }
                }
            }
        }
    }

    override fun discordCommunity() {
        CommonDataDepot.sdkConfigLiveData.value?.ui?.model?.also {
            if (it.discord == true) {
                CommonDataDepot.configLiveData.value?.also { configResult ->
                    configResult.communityDiscordAddress?.also { url ->
                        openUrl(ContextUtil.getGameActivity(), url)
                    }
                }
            }
        }
    }

    /**
     * Requires the config flag and a non-null cancel address. The address is only checked, not
     * passed to the cancel-user screen.
     */
    override fun cancelUser() {
        CommonDataDepot.sdkConfigLiveData.value?.ui?.model?.also {
            if (it.cancelUser == true) {
                CommonDataDepot.configLiveData.value?.also { configResult ->
                    configResult.cancelUserAddress?.let {
                        sdkUiPresenter.showCancelUser()
                    }
                }
            }
        }
    }

    override fun openMarketDetailPage() {
        RunnableHandler.runOnUiThread { MgUtils.openMarketDetailPage(ContextUtil.getGameActivity()) }
    }

    /**
     * Reads a Firebase Remote Config value. Any Throwable from the helper makes it return the
     * caller's default instead.
     */
    override fun getConfig(key: String, valueType: String, defaultVal: Any?): Any? {
        try {
            val value: Any? = FirebaseRemoteConfigHelper.getInstance().getConfig(key, valueType, defaultVal)
            MgLog.d(" getConfig key:$key valueType:$valueType defaultVal:$defaultVal value:$value")
            return value
        } catch (e: Throwable) {
            return defaultVal
        }
    }

    /**
     * Overlays are cleared only when init is done and no login or payment is in progress, so their
     * loading views stay up. An init that has not started, or that ended in failure, is started
     * again here.
     */
    fun onGameActivityResumed(activity: Activity) {
        if (isInited && !isLoging && !isPaying) {
            MgLoading.hideLoading()
            MgDialog.hideDialog()
        }
        if (!isInited && !isIniting) {
            initSdk()
        }
    }

    companion object {
        /**
         * Keys for the cached SdkConfig JSON and its version number, both read and written by
         * handleInitConfig.
         */
        const val SP_KEY_SDKCONFIG = "sdkConfig"
        const val SP_KEY_SDKCONFIG_VERSION = "sdkConfigVersion"

        @JvmStatic
        val instance: MgSDKManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MgSDKManager() }

        /**
         * 记录调用日志后启动 Activity，intent 为空时忽略
         */
        @JvmStatic
        fun startActivityLogged(activity: Activity, intent: Intent?) {
            // Logs a fixed marker line before any intent check, then starts the activity only for
            // a non-null intent.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
