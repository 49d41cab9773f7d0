/*
 * Signs in with Facebook and shares links. reqAuth registers a login callback on the shared
 * CallbackManager, starts the login on the main thread, then returns the interface's default
 * reqAuth. Each outcome reaches makeThirdAuthResult. The login and the share dialog both report
 * back as activity results. The two result hooks below pass those results to the same
 * CallbackManager, so that forwarding must happen for any callback here to fire.
 */
package com.prinoren.facebook

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.inf.IGameLifecycle
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.inf.ThirdAuthResult
import com.prinoren.core.common.share.ShareObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Facebook sign-in (registered as "FB" in thirdAuthPresenters) and link sharing. Facebook answers
 * both as activity results, which reach it as an IGameLifecycle (listed in sdk_game_lifecycle).
 */
object FacebookPresenter : IThirdAuthPresenter, IGameLifecycle {

    override var authResult: ThirdAuthResult? = null
    override var isCancelled: Boolean = false
    override var needOpenIdsTurbo: Boolean = false

    /**
     * Created once, on first use; login and share callbacks are both registered on this same
     * instance.
     */
    private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    @JvmStatic
    fun getInstance(): FacebookPresenter = this

    /**
     * Starts the Facebook login from the SDK's activity, then waits (IThirdAuthPresenter.reqAuth) for its
     * callback: the user's id and access token, a cancel or an error.
     */
    override suspend fun reqAuth(activity: Activity?, fragment: Fragment?): ThirdAuthResult {
        // The callback is registered before logInWithReadPermissions, so it is in place when the
        // result arrives; these Facebook calls run on the main thread.
        withContext(Dispatchers.Main) {
            val loginManager = LoginManager.getInstance()
            loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    makeThirdAuthResult(ThirdAuthResult(
                        statusCode = CommonStatusCode.SUCCESS.code, statusDes = CommonStatusCode.SUCCESS.des,
                        thirdUId = result.accessToken.userId, thirdToken = result.accessToken.token
                    ))
                }

                override fun onCancel() {
                    makeThirdAuthResult(ThirdAuthResult(statusCode = CommonStatusCode.CANCEL.code, statusDes = CommonStatusCode.CANCEL.des))
                }

                // The exception's own message is used; the status description is used only when
                // the message is null.
                override fun onError(error: FacebookException) {
                    makeThirdAuthResult(ThirdAuthResult(
                        statusCode = CommonStatusCode.FAIL_NORESPONE.code,
                        statusDes = error.message ?: CommonStatusCode.FAIL_NORESPONE.des
                    ))
                }
            })
            // With no activity no login screen can open, so the attempt ends at once as a cancel.
            if (activity != null) {
                loginManager.logInWithReadPermissions(activity, listOf("public_profile"))
            } else {
                makeThirdAuthResult(ThirdAuthResult(statusCode = CommonStatusCode.CANCEL.code, statusDes = CommonStatusCode.CANCEL.des))
            }
        }
        return super.reqAuth(activity, fragment)
    }

    /**
     * The callback runs straight after logOut returns, on the caller's thread.
     */
    override fun undoAuth(activity: Activity, fragment: Fragment?, callback: (() -> Unit)?) {
        LoginManager.getInstance().logOut()
        callback?.invoke()
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Game activity results go to the same manager as the SDK's own, so a login or share completes
     * whichever activity receives the result.
     */
    override fun onGameActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /** Shares the object's link through Facebook's share dialog. */
    fun share(shareObject: ShareObject, activity: Activity, onSuccess: () -> Unit, onCancel: () -> Unit, onError: (String) -> Unit) {
        val shareDialog = ShareDialog(activity)
        shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) = onSuccess.invoke()

            override fun onCancel() = onCancel.invoke()

            override fun onError(error: FacebookException) = onError.invoke(error.message ?: "")
        })
        // A null share URL becomes an empty string; Uri.parse gives an empty Uri for it rather
        // than throwing.
        shareDialog.show(ShareLinkContent.Builder().setContentUrl(Uri.parse(shareObject.getShareUrl() ?: "")).build())
    }
}
