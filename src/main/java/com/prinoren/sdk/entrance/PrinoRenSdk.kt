/*
 * The abstract surface a game calls on the SDK. It covers hand-offs from the game activity's
 * lifecycle, init with the listener that receives results, login, role reports, payment, sharing,
 * event tracking and remote config lookups, all implemented by a subclass. The few concrete
 * methods pass straight through to the browser, screen, splash and SDK UI helpers, without
 * checking whether init has run.
 */
package com.prinoren.sdk.entrance

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.prinoren.browser.SDKBrowser
import com.prinoren.core.common.share.ShareObject
import com.prinoren.core.common.util.ScreenUtil
import com.prinoren.core.widget.SplashView
import com.prinoren.sdk.entrance.listener.SdkListener
import com.prinoren.task.HeartbeatPresenter
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.RoleInfo
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.widget.floatview.FloatManager

/**
 * What the game can ask of the SDK. MgSDKManager implements it.
 */
abstract class PrinoRenSdk {

    abstract fun showSplashView(activity: Activity, splashFinishListener: SplashView.SplashFinishListener?)

    abstract fun attachBaseContext(context: Context): Context

    abstract fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

    abstract fun onNewIntent(activity: Activity, data: Intent?)

    abstract fun showExitDialog(activity: Activity)

    abstract fun onRequestPermissionsResult(
        activity: Activity, requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    )

    abstract fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean)

    /**
     * The listener given here receives results such as onInitSuccess, onLoginFail and
     * onPaySuccess.
     */
    abstract fun init(activity: Activity, sdkListener: SdkListener)

    abstract fun login()

    /**
     * The game reports a failed server login with a string code and message.
     */
    abstract fun onLoginServerFail(code: String, msg: String)

    abstract fun getLoginUid(): String?

    abstract fun userCenter()

    abstract fun vipCenter()

    abstract fun shouldInvoke(type: String): Boolean

    abstract fun logout()

    abstract fun updateRoleInfo(roleInfo: RoleInfo)

    abstract fun onCreateRole(roleInfo: RoleInfo)

    abstract fun onCreateRoleFail(code: String, msg: String)

    abstract fun onLoginServer(roleInfo: RoleInfo)

    abstract fun pay(paymentInfo: PaymentInfo)

    abstract fun share()

    abstract fun share(shareObject: ShareObject)

    abstract fun rateUs()

    abstract fun trackEvent(eventName: String, extendParams: Map<String, String>?)

    abstract fun trackEvent(eventName: String, eventToken: String?, extendParams: Map<String, String>?)

    abstract fun sensorsTrack(eventId: String, properties: Map<String, String>)

    abstract fun showPopup()

    abstract fun community()

    abstract fun fans()

    abstract fun discordCommunity()

    abstract fun cancelUser()

    abstract fun openMarketDetailPage()

    /**
     * Takes the same arguments as FirebaseRemoteConfigHelper.getConfig: valueType names the
     * conversion, and defaultVal is returned when none applies.
     */
    abstract fun getConfig(key: String, valueType: String, defaultVal: Any?): Any?

    /**
     * 在浏览器中打开网址
     */
    fun openUrl(activity: Activity, url: String) {
        // The given activity is the one from which the page opens.
        SDKBrowser.openUrl(activity, url)
    }

    /**
     * Full screen for the game activity, which is also registered as the game's activity.
     */
    fun requestFullScreen(activity: Activity) {
        // The screen helper is fetched for this activity, then asked to make the same activity
        // full screen.
        ScreenUtil.getInstance(activity).requestFullScreen(activity)
    }

    /**
     * The game has loaded: the splash view may close.
     */
    fun onGameReady() {
        SplashView.onGameReady()
    }

    /**
     * The player leaves the game: the SDK's heartbeat, float ball and pages end.
     */
    fun exitGame() {
        // The heartbeat stops first, then the float ball is dismissed, then any SDK page is
        // closed. Nothing here checks whether these were ever started.
        HeartbeatPresenter.cancelHeartbeat()
        FloatManager.dismiss()
        SdkUiPresenter.getInstance().closeSdkUi()
    }
}
