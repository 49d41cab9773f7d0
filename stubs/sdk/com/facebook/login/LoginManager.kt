// Stand-in for Facebook Login (com.facebook.login.LoginManager, LoginResult). No Facebook app or
// server exists here: a login starts an activity for result from the given activity, as the real
// one does, and the registered callback runs when the CallbackManager is handed that result. The
// device has one Facebook user, whose id is made once per install and kept in the app's
// preferences: RESULT_OK makes a fresh access token for that user and makes it the current one;
// any other result is a cancel.
package com.facebook.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import java.util.UUID
import kotlin.random.Random

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    companion object {
        const val REQUEST_CODE = 0xFB01
        private val single by lazy { LoginManager() }

        @JvmStatic
        fun getInstance() = single
    }

    private var context: Context? = null

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        (callbackManager as? CallbackManagerImpl)?.registerCallback(REQUEST_CODE) { resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) callback.onSuccess(LoginResult(newToken())) else callback.onCancel()
        }
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        context = activity.applicationContext
        activity.startActivityForResult(Intent("com.facebook.LOGIN").putExtra("permissions", ArrayList(permissions)), REQUEST_CODE)
    }

    private fun newToken(): AccessToken {
        val prefs = context!!.getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE)
        val userId = prefs.getString("userId", null)
            ?: (100000000000000L + Random.nextLong(900000000000000L)).toString()
                .also { prefs.edit().putString("userId", it).apply() }
        return AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""), userId)
            .also { AccessToken.setCurrentAccessToken(it) }
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }
}
