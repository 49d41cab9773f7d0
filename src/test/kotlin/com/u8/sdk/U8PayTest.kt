/*
 * Pays through U8Pay.pay as a game on U8SDK would, after U8Game.start has initialised the SDK and
 * accepted the agreement. The order's extension picks the route: a JSON enabling the browser route
 * with game 10034 opens a browser address, and any other extension goes to the plug-in. The tests
 * then check the listener's results, the events and orders the local server keeps, and the started
 * activities.
 */
package com.u8.sdk

import android.content.Intent
import com.google.gson.JsonObject
import com.prinoren.ui.UiTest
import com.u8.sdk.U8Game.results
import com.u8.sdk.logic.PayParams
import com.u8.sdk.plugin.U8Pay
import com.u8.sdk.utils.StoreUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** U8Pay.pay as a game calls it: through the pay plug-in, or the browser route of game 10034. */
@RunWith(RobolectricTestRunner::class)
class U8PayTest {
    /**
     * There is no Before; each test calls U8Game.start, which resets the SDK and UiTest.
     */
    @After
    fun tearDown() = UiTest.tearDown()

    private fun order(orderId: String, extension: String?) = PayParams().apply {
        productId = "gem_60"
        productName = "60 gems"
        productDesc = "A pile of gems"
        price = 5
        serverId = "s1"
        serverName = "Server 1"
        roleId = "r1"
        roleName = "Ann"
        roleLevel = 12
        orderID = orderId
        this.extension = extension
    }

    @Test
    fun aPayWithPlainExtensionGoesToThePluginAndTheOrderIsReported() {
        U8Game.start()
        val events = UiTest.server.u8.events
        // Without a login, the plug-in fails the pay, yet the order event is still reported with
        // the game's order id.
        U8Pay.getInstance().pay(order("game-1", "not json"))
        // the server also keeps the events that other tests reported
        fun orderNo(event: JsonObject) = event["data"]?.takeIf { it.isJsonObject }?.asJsonObject?.get("order_no")?.asString
        UiTest.waitUntil { "11 pay fail" in results && events.any { orderNo(it) == "game-1" } }
        val event = events.last { orderNo(it) == "game-1" }
        assertEquals("order", event["event"].asString)
        assertEquals(10034, event["app_id"].asInt)
        assertEquals(1, event["channel"].asInt)
        assertEquals(5, event["data"].asJsonObject["amount"].asInt)
        assertEquals("CNY", event["data"].asJsonObject["currency"].asString)
    }

    @Test
    fun afterLoginThePluginMakesTheOrderAndGame10034PaysInTheBrowser() {
        U8Game.start()
        U8Game.login()
        // The channel uid that the login stored is the user id that both routes must carry.
        val uid = StoreUtils.getString(U8Game.activity, "channel_uid")

        U8Pay.getInstance().pay(order("game-2", """{"google_pay_enabled":1,"google_game_id":10034}"""))
        UiTest.idle()
        val browser = shadowOf(U8Game.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        val url = browser.dataString!!
        // Every order field goes into the query, with spaces encoded as %20.
        assertEquals("http://127.0.0.1:18080/sdk/pay_do?game_id=10034&channel=1&user_id=$uid&server_id=s1" +
                "&server_name=Server%201&role_id=r1&role_name=Ann&role_level=12&goods_id=gem_60&goods_name=60%20gems" +
                "&amount=5&game_trade_no=game-2&region_id=1", url)
        assertTrue(URL(url).readText().contains("<h1>60 gems</h1>"))
        // The browser route fetches the page from the server but makes no order there.
        assertNull(UiTest.server.pay.orders.values.find { it.gameOrderId == "game-2" })

        // Game 10035 takes the plug-in route, which creates an order in USD for the uid and opens
        // the web page.
        U8Pay.getInstance().pay(order("game-3", """{"google_pay_enabled":1,"google_game_id":10035}"""))
        UiTest.waitUntil { "11 pay fail" in results }
        val made = UiTest.server.pay.orders.values.single { it.gameOrderId == "game-3" }
        assertEquals(uid, made.uid)
        assertEquals("gem_60", made.goodsId)
        assertEquals(5, made.amount)
        assertEquals("USD", made.currency)
        assertEquals("r1", made.roleId)
        assertEquals("TAG_PAGE_WEBVIEW", UiTest.startedSdkUi().curFragment?.tag)

        // an extension that is not the route's JSON falls back to the plug-in
        U8Pay.getInstance().pay(order("game-4", """{"google_pay_enabled":"yes","google_game_id":10034}"""))
        UiTest.waitUntil { UiTest.server.pay.orders.values.any { it.gameOrderId == "game-4" } }
    }
}
