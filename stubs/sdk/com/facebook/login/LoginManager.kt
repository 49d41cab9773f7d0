// Stand-in for Facebook Login (com.facebook.login.LoginManager, LoginResult). No Facebook app or
// server exists here: the device has one Facebook user, whose id is made once per install and kept
// in the app's preferences, and the user always accepts. A login makes a fresh access token for
// that user, makes it the current one, and answers the registered callback on the main thread.
package com.facebook.login

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import java.util.UUID
import kotlin.random.Random

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    companion object {
        private val single by lazy { LoginManager() }

        @JvmStatic
        fun getInstance() = single
    }

    private var callback: FacebookCallback<LoginResult>? = null

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val prefs = activity.getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE)
        val userId = prefs.getString("userId", null)
            ?: (100000000000000L + Random.nextLong(900000000000000L)).toString()
                .also { prefs.edit().putString("userId", it).apply() }
        val token = AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""), userId)
        AccessToken.setCurrentAccessToken(token)
        val result = LoginResult(token)
        Handler(Looper.getMainLooper()).post { callback?.onSuccess(result) }
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }
}
