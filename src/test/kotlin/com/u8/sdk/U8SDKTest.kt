/*
 * Runs the game's user calls end to end under Robolectric and checks what reaches the game. Each
 * entry of U8Game.results is a callback code with its message, or "login " plus the login JSON, or
 * "logout". Every test starts U8Game first. UiTest drives the SDK's screens, runs posted work
 * through idle and waitUntil, and exposes the local server's accounts and event log for
 * comparison.
 */
package com.u8.sdk

import com.prinoren.ui.R
import com.prinoren.ui.UiTest
import com.u8.sdk.U8Game.results
import com.u8.sdk.logic.UserExtraData
import com.u8.sdk.plugin.U8User
import com.u8.sdk.utils.StoreUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The game's calls on U8SDK and U8User, through the channel plug-ins and the SDK, the server stand-in answering. */
@RunWith(RobolectricTestRunner::class)
class U8SDKTest {
    @After
    fun tearDown() = UiTest.tearDown()

    @Test
    fun initStartsTheSdkAndReportsCode1() {
        U8Game.start()
        assertEquals(listOf("1 init success"), results)
    }

    @Test
    fun loginGivesTheLoginJsonThenCodes4And48() {
        U8Game.start()
        U8Game.login()
        // Relies on order: results holds init at index 0, the login JSON at 1, code 4 at 2 and the
        // region code 48 at 3.
        val login = JSONObject(results[1].removePrefix("login "))
        // The !! fails the test when the server has no account for the user_id the game was given.
        val account = UiTest.server.accounts.byUid[login.getString("user_id")]!!
        assertEquals(account.secondToken, login.getString("token"))
        assertEquals("4 login success", results[2])
        val region = JSONObject(results[3].removePrefix("48 "))
        assertEquals("1", region.getString("channelID"))
        assertTrue(region.getString("continent").isNotEmpty())
        assertEquals(account.uid, StoreUtils.getString(U8Game.activity, "channel_uid"))

        // the player switches to an email account: the game hears that account's id
        val other = UiTest.server.accounts.create().apply {
            email = "switch@example.com"
            password = "secret1"
        }
        U8User.getInstance().logout()
        // The logout must reach the game before login is called a second time.
        UiTest.waitUntil { "logout" in results }
        U8User.getInstance().login()
        UiTest.idle()
        UiTest.startedSdkUi()
        UiTest.click(R.id.login_home_email)
        UiTest.type(R.id.pt_login_email, "switch@example.com")
        UiTest.type(R.id.pt_login_pwd, "secret1")
        UiTest.click(R.id.pt_login_enter)
        // The first login already left one 48 entry, so a second one means the email login has
        // finished.
        UiTest.waitUntil { results.count { it.startsWith("48 ") } == 2 }
        // last picks the switched account's JSON, since the first login's entry is still in
        // results.
        val switched = JSONObject(results.last { it.startsWith("login ") }.removePrefix("login "))
        assertEquals(other.uid, switched.getString("user_id"))
        assertEquals(other.secondToken, switched.getString("token"))
        assertEquals(other.uid, StoreUtils.getString(U8Game.activity, "channel_uid"))
    }

    @Test
    fun aCancelledLoginIsCode5() {
        U8Game.start()
        U8User.getInstance().login()
        UiTest.idle()
        UiTest.startedSdkUi()
        UiTest.back()
        assertEquals("5 login fail:10001", results.last())
    }

    @Test
    fun logoutReachesTheGameAndForgetsTheUser() {
        U8Game.start()
        U8Game.login()
        U8User.getInstance().logout()
        UiTest.waitUntil { "logout" in results }
        assertEquals("", StoreUtils.getString(U8Game.activity, "channel_uid"))
    }

    @Test
    fun extraDataOfTypes2To4IsReported() {
        U8Game.start()
        val events = UiTest.server.operate.events
        val before = events.size
        // Types 1 to 4 are submitted but only three events are awaited: type 1 is not reported,
        // and types 2, 3 and 4 map to events 10005, 10007 and 10006.
        for (type in 1..4) {
            U8User.getInstance().submitExtraData(UserExtraData().apply {
                dataType = type
                serverID = 7
                serverName = "Server 7"
                roleID = "role-$type"
                roleName = "Ann"
                roleLevel = "12"
                rolePower = "3400"
                roleCreateTime = 1700000000L
            })
        }
        UiTest.waitUntil { events.size >= before + 3 }
        // The pause lets any extra event, such as one for type 1, arrive so that the set
        // comparison below would catch it.
        Thread.sleep(300)
        // The events are read under the server's lock, and the set ignores the order in which the
        // reports arrived.
        val reported = synchronized(UiTest.server) { events.drop(before).map { it["eventId"].asString + " " + it["roleId"].asString }.toSet() }
        assertEquals(setOf("10005 role-2", "10007 role-3", "10006 role-4"), reported)
    }
}
