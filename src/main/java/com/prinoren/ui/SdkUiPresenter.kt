/*
 * Acts as the single bridge between the SDK's public calls and SdkUiActivity. Each request picks a
 * page tag and opens it, and the pages later answer through acceptAgreement, onLogin,
 * userLoginCancel and logout. The login, logout and agreement callbacks wait in fields between a
 * request and its answer, so only one of each is held, and a new request replaces the earlier one.
 */
package com.prinoren.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.common.util.http.GsonUtil
import com.prinoren.core.widget.MgDialog
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.ui.presenter.ISdkUiPresenter
import java.net.URLEncoder

/**
 * Opens SdkUiActivity on a page and carries the results of its pages back to MgSDKManager.
 */
class SdkUiPresenter private constructor() : ISdkUiPresenter {

    /**
     * Not cleared after it runs, so a later onLogin or cancel reaches the same callback until
     * login stores a new one.
     */
    private var loginCallback: ((LoginResult) -> Unit)? = null
    private var logoutCallback: (() -> Unit)? = null
    /**
     * Cleared after use by acceptAgreement, unlike the login callback.
     */
    private var agreementCallback: (() -> Unit)? = null

    /**
     * Shows page in the open SdkUiActivity, or starts one on it (KEY_ACTIVITY_PAGE, the bundle as
     * the page's arguments).
     */
    fun openSdkUi(page: String, bundle: Bundle? = null) {
        val activity = SdkUiActivity.sdkUiActivity
        // A finishing activity is not reused; a new one is started instead.
        if (activity != null && !activity.isFinishing) {
            activity.sdkUiViewModel?.showFragment(activity, page, bundle)
            return
        }
        val context = ContextUtil.getCurrentActivity()
        // The page tag rides in the extras. putExtras merges the bundle's entries into the same
        // extras rather than nesting them.
        val intent = Intent(context, SdkUiActivity::class.java).putExtra("KEY_ACTIVITY_PAGE", page)
        bundle?.let { intent.putExtras(it) }
        context.startActivity(intent)
    }

    fun closeSdkUi() {
        SdkUiActivity.sdkUiActivity?.finish()
    }

    /**
     * The callback gets 0 for confirm and 1 for cancel. The dialog attaches to the game activity,
     * not the SDK one.
     */
    override fun showExitDialog(callback: (exitType: Int) -> Unit) {
        MgDialog.showDialog(
            ContextUtil.getGameActivity(), ResourceUtil.findStringByName("exit_tips"),
            ResourceUtil.findStringByName("exit_ok"), { callback(0) },
            ResourceUtil.findStringByName("exit_cancel"), { callback(1) }
        )
    }

    override fun showAgreement(callback: () -> Unit) {
        // A stored true skips the page and runs the callback at once. Otherwise the callback is
        // parked until acceptAgreement.
        if (SharedPreferencesUtils.getBoolean(SP_KEY_AGREEMENT, false) == true) {
            callback()
            return
        }
        agreementCallback = callback
        openSdkUi("TAG_PAGE_AGREEMENT")
    }

    /** The player accepted the agreement: remembered, the page closed, the waiting callback run. */
    fun acceptAgreement() {
        SharedPreferencesUtils.setBoolean(SP_KEY_AGREEMENT, true)
        // The page closes first, then the callback runs once and is dropped, so a second accept
        // only stores the flag again.
        closeSdkUi()
        agreementCallback?.invoke()
        agreementCallback = null
    }

    override fun logoutCallback(callback: () -> Unit) {
        logoutCallback = callback
    }

    override fun login(callback: (LoginResult) -> Unit) {
        loginCallback = callback
        // A stored login token offers the quick login with that account.
        val lastToken = IThirdAuthPresenter.getLastLoginInfo(IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMTOKEN)
        // An empty stored token, as logout writes, opens the login home page instead.
        openSdkUi(if (lastToken.isNotEmpty()) "TAG_PAGE_LOGIN_QUICK" else "TAG_PAGE_LOGIN_HOME")
    }

    fun onLogin(loginResult: LoginResult) {
        closeSdkUi()
        loginCallback?.invoke(loginResult)
    }

    fun userLoginCancel() {
        closeSdkUi()
        // A cancel arrives as a LoginResult holding only the CANCEL status, so the callback tells
        // it apart by its res code.
        loginCallback?.invoke(LoginResult(BaseResult(CommonStatusCode.CANCEL.code, CommonStatusCode.CANCEL.des)))
    }

    /**
     * Ends the session: the third-party sign-in is undone, the login result and the stored token
     * are cleared (so the next login starts at the login home), and the logout callback runs.
     */
    override fun logout() {
        // Undoing the third-party auth needs the platform name, looked up from the stored login's
        // platformId. With no stored login this step is skipped.
        CommonDataDepot.loginResultLiveData.value?.let {
            IThirdAuthPresenter.undoAuth(
                PlatformDef.getPlatformDefById(it.platformId).platformName, ContextUtil.getCurrentActivity()
            )
        }
        // postValue applies later on the main thread, so code reading the value right after logout
        // may still see the old login.
        CommonDataDepot.loginResultLiveData.postValue(null)
        // Writes an empty token rather than removing the key; login reads empty as no quick login.
        IThirdAuthPresenter.setLastLoginInfo(mapOf(IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMTOKEN to ""))
        closeSdkUi()
        logoutCallback?.invoke()
    }

    override fun userCenter() {
        openSdkUi("TAG_PAGE_USERCENTER")
    }

    override fun vipCenter() {
        openSdkUi("TAG_PAGE_VIPCENTER")
    }

    override fun bindAccountFromPayment() {
        openSdkUi("TAG_PAGE_BINDPT", Bundle().apply { putBoolean("isFromPayment", true) })
    }

    override fun showNotice() {
        // With no notice address in the config, nothing opens.
        val address = CommonDataDepot.configLiveData.value?.gamePopAddress ?: return
        val orientation = ContextUtil.getCurrentActivity().resources.configuration.orientation
        // In portrait "vertical" is appended straight to the address with no separator; any other
        // orientation gets "horizontal".
        val url = address + if (orientation == Configuration.ORIENTATION_PORTRAIT) "vertical" else "horizontal"
        openSdkUi("TAG_PAGE_NOTICE", Bundle().apply { putString("url", url) })
    }

    /** The cancel-account page of the server, told which account it is about. */
    override fun showCancelUser() {
        val address = CommonDataDepot.configLiveData.value?.cancelUserAddress ?: return
        val loginResult = CommonDataDepot.loginResultLiveData.value
        val data = GsonUtil.getInstance().toJson(
            mapOf("platformUId" to loginResult?.platformUId, "authToken" to loginResult?.authToken)
        )
        // The JSON is compressed, Base64-encoded and then URL-encoded. It is joined with "&" when
        // the address already has a query and with "?" otherwise.
        val url = address + (if (address.contains("?")) "&data=" else "?data=") +
                URLEncoder.encode(Base64Coder.compressAndEncode(data, true), "UTF-8")
        showWebview(url)
    }

    fun showWebview(url: String) {
        openSdkUi("TAG_PAGE_WEBVIEW", Bundle().apply { putString("url", url) })
    }

    companion object {
        /**
         * Preference key for the acceptance flag. It persists across launches, so the page shows
         * only until it is accepted.
         */
        private const val SP_KEY_AGREEMENT = "isAgreementAccepted"

        @JvmField
        val instance = SdkUiPresenter()

        @JvmStatic
        fun getInstance(): SdkUiPresenter = instance
    }
}
