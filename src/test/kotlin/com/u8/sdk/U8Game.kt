package com.u8.sdk

import android.app.Activity
import com.prinoren.sdk.entrance.SdkTest
import com.prinoren.ui.R
import com.prinoren.ui.UiTest
import com.u8.sdk.plugin.U8User
import org.robolectric.Robolectric

/**
 * Test support: a game as the example's, on U8SDK, and the results its listener got ("code msg",
 * "login json", "logout", "exit"). The SDK's pages are played through UiTest.
 */
object U8Game {
    val results = ArrayList<String>()
    lateinit var activity: Activity

    /** Starts the game anew: its listener, U8SDK.init, the agreement accepted, then init's code 1. */
    fun start() {
        SdkTest.reset()
        UiTest.setUp()
        results.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UiTest.game = activity
        U8SDK.getInstance().setSDKListener(object : IU8SDKListener {
            override fun onResult(code: Int, msg: String) {
                results.add("$code $msg")
            }

            override fun onLoginResult(result: String) {
                results.add("login $result")
            }

            override fun onLogout() {
                results.add("logout")
            }

            override fun onExit() {
                results.add("exit")
            }
        })
        U8SDK.getInstance().init(activity)
        UiTest.startedSdkUi()
        UiTest.click(R.id.agreement_accept)
        UiTest.waitUntil { "1 init success" in results }
    }

    /** Logs in as a guest who binds no email, until the game has code 48. */
    fun login() {
        U8User.getInstance().login()
        UiTest.idle()
        UiTest.startedSdkUi()
        UiTest.click(R.id.login_home_guest)
        UiTest.waitUntil { UiTest.tag == "TAG_PAGE_ALERTBIND" }
        UiTest.click(R.id.alert_bind_later)
        UiTest.waitUntil { results.any { it.startsWith("48 ") } }
    }
}
