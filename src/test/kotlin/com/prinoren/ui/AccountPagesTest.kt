/*
 * Drives the account pages under Robolectric against the local SdkServer, clicking views by id
 * through UiTest as a player would. setUp runs the SDK's init and publishes its result in
 * CommonDataDepot before any page opens. Each test then signs a guest in with a role through
 * TaskServer.loginWithRole, may pay orders to earn points, and opens the float center or the VIP
 * center. It checks texts, toasts, the clipboard, loaded web addresses and the server's account
 * records. All tests share one server, so each passes its own device id to get an account that no
 * other test has touched.
 */
package com.prinoren.ui

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.prinoren.core.app.BaseSdkApplication
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.InitTaskPresenter
import com.prinoren.task.PayTaskPresenter
import com.prinoren.task.TaskServer
import com.prinoren.task.TaskServer.await
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.request.ReqInitData
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.bean.response.ReqInitResult
import com.prinoren.task.inf.StoreGoodsType
import com.prinoren.ui.UiTest.back
import com.prinoren.ui.UiTest.click
import com.prinoren.ui.UiTest.page
import com.prinoren.ui.UiTest.server
import com.prinoren.ui.UiTest.startedSdkUi
import com.prinoren.ui.UiTest.tag
import com.prinoren.ui.UiTest.toast
import com.prinoren.ui.UiTest.type
import com.prinoren.ui.UiTest.waitUntil
import com.prinoren.ui.widget.floatview.FloatManager
import com.prinoren.ui.widget.floatview.core.FloatingWindowManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder

/** The account pages, opened and clicked through as a player does, the server stand-in answering. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseSdkApplication::class)
class AccountPagesTest {
    /**
     * The init result from setUp; it is the same object set as the value of configLiveData, so
     * changing it, as the single-level VIP test does with vipPoints, changes what that value
     * holds.
     */
    private lateinit var config: ReqInitResult

    @Before
    fun setUp() {
        UiTest.setUp()
        // an ad id and a device id at hand, so that init does not wait for them
        SharedPreferencesUtils.setString("MgAdjustId", "adid-ui")
        BasicInfo.instance.deviceId = "device-ui"
        // await runs sdkInit's coroutine off the main thread while turning the main looper, so
        // work the SDK posts to the main thread still runs.
        config = await { InitTaskPresenter.sdkInit(ReqInitData()) }
        CommonDataDepot.configLiveData.value = config
    }

    @After
    fun tearDown() {
        // The float shown by openFloatCenter is dismissed before UiTest destroys the opened
        // activities, so it does not carry into the next test.
        FloatManager.dismiss()
        UiTest.tearDown()
    }

    /** A guest signed in with a role, whose paid orders came to points. */
    private fun login(device: String, points: Int = 0): LoginResult {
        val login = TaskServer.loginWithRole(device)
        // With the default 0 points no order is made, so the account starts with no paid orders at
        // all.
        if (points > 0) pay(login, points)
        return login
    }

    private fun pay(login: LoginResult, points: Int) {
        // The order amount is points times 100, so asking for 300 points creates an order of
        // 30000, and the VIP tests then expect the center to show 300.
        val order = await { PayTaskPresenter.createOrder(TaskServer.payment(login).apply { amount = points * 100 }) }
        await {
            // The notify names the order's platformOrderId, so it completes the order just
            // created; the product code and amount match that order, and each purchase JSON
            // carries a fresh nanoTime token.
            PayTaskPresenter.inGamePayNotify(StoreGoodsType.INAPP, order.platformOrderId, 0, "gem_60", points * 100, "USD",
                TaskServer.upload(TaskServer.purchase("gem_60")), "")
        }
    }

    private fun bindEmail(login: LoginResult, email: String) {
        // Binds the email in the server's record directly instead of through a page, and copies it
        // onto the local login result so the pages show it bound; the password is the one the
        // change-password test gives as current.
        server.accounts.byUid[login.platformUId]!!.apply { this.email = email; password = "secret1" }
        login.email = email
    }

    /** The float center as a player opens it: the float ball tapped, the VIP points loaded. */
    private fun openFloatCenter() {
        FloatManager.show()
        // The first child of the float's frame layout is the ball; clicking it makes the SDK start
        // SdkUiActivity from the game, which startedSdkUi then builds, and waiting for the loading
        // dialog to close means the points request has answered.
        FloatingWindowManager.getHelper(null)!!.frameLayout.getChildAt(0).performClick()
        startedSdkUi()
        waitUntil { !MgXLoading.isShowing() }
    }

    /** The VIP center as MgSDKManager.vipCenter opens it, the points loaded. */
    private fun openVipCenter() {
        SdkUiPresenter.getInstance().vipCenter()
        startedSdkUi()
        waitUntil { !MgXLoading.isShowing() }
    }

    private fun text(id: Int) = (page.findView(id) as TextView).text.toString()

    private fun visible(id: Int) = page.findView(id)!!.visibility == View.VISIBLE

    private fun loadedUrl(id: Int): String = shadowOf(page.findView(id) as WebView).lastLoadedUrl

    /**
     * Returns null while nothing has been copied, which the gift test's wait relies on.
     */
    private fun clipboard() = (SdkUiActivity.sdkUiActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun theFloatCenterShowsTheAccountAndCopiesItsId() {
        val login = login("device-lines")
        openFloatCenter()
        assertEquals("Account type: Guest", text(R.id.platformTypeDes))
        assertEquals("ID: ${login.platformUId} (tap to copy)", text(R.id.platformUIdDes))
        assertEquals("Email: not bound", text(R.id.emailDes))
        assertEquals("Phone: not bound", text(R.id.phoneDes))
        // Tapping the id line copies the bare platformUId, without the label around it.
        click(R.id.platformUIdDes)
        assertEquals(login.platformUId, clipboard())
        assertEquals("Copied", toast())
    }

    @Test
    fun switchAccountLogsOutAndClosesTheSdkUi() {
        login("device-switch")
        var loggedOut = false
        // The logout callback is registered before the page opens, so the switch button's logout
        // reaches it.
        SdkUiPresenter.getInstance().logoutCallback { loggedOut = true }
        openFloatCenter()
        click(R.id.floatCenter_switch)
        assertTrue(loggedOut)
        assertNull(CommonDataDepot.loginResultLiveData.value)
        // A cleared sdkUiActivity reference counts as closed, the same as an activity still
        // finishing.
        assertTrue(SdkUiActivity.sdkUiActivity?.isFinishing ?: true)
    }

    @Test
    fun bindPhoneTakesAnAreaFromTheServersListAndShowsTheNumber() {
        val login = login("device-phone")
        openFloatCenter()
        click(R.id.vipCenter_bind_phone)
        // The bind-phone page is opened only after a wait, so the test waits for its tag instead
        // of asserting it at once.
        waitUntil { tag == "TAG_PAGE_BINDPHONE" }
        val areas = page.findView(R.id.bindPhone_area) as Spinner
        assertEquals(CommonDataDepot.areaResult!!.areas!!.size, areas.count)
        // Picks the first spinner item whose label ends in " +44"; first throws if the server's
        // area list has no such entry.
        areas.setSelection((0 until areas.count).first { areas.getItemAtPosition(it).toString().endsWith(" +44") })
        type(R.id.bindPhone_phone, "7700900123")
        click(R.id.bindPhone_submit)
        waitUntil { tag == "TAG_PAGE_FLOAT" }
        // The server keeps the area code and the number joined by one space, and the float page
        // shows that same string once it is back.
        assertEquals("+44 7700900123", server.accounts.byUid[login.platformUId]!!.phone)
        assertEquals("Phone: +44 7700900123", text(R.id.phoneDes))
        // A second tap with a phone already bound is refused with a toast and opens no page.
        click(R.id.vipCenter_bind_phone)
        assertEquals("A phone number is already bound.", toast())
    }

    @Test
    fun changePasswordNeedsTheCurrentOne() {
        val login = login("device-pwd")
        bindEmail(login, "pwd@example.com")
        openFloatCenter()
        click(R.id.vipCenter_change_pwd)
        assertEquals("TAG_PAGE_CHANGEPWD", tag)
        // A wrong current password is refused with the server's message, and the page stays open,
        // so the right password can be retried in the same fields.
        type(R.id.changePwd_old, "wrong1")
        type(R.id.changePwd_new, "secret2")
        click(R.id.changePwd_submit)
        waitUntil { toast() == "Wrong password." }
        type(R.id.changePwd_old, "secret1")
        click(R.id.changePwd_submit)
        waitUntil { tag == "TAG_PAGE_FLOAT" }
        assertEquals("Password changed", toast())
        assertEquals("secret2", server.accounts.byUid[login.platformUId]!!.password)
    }

    @Test
    fun theTwoAgreementsOpenTheirAddresses() {
        login("device-agreements")
        openFloatCenter()
        click(R.id.vipCenter_agreement_service)
        assertEquals("TAG_PAGE_AGREEMENT", tag)
        assertEquals(config.serviceAddress, loadedUrl(R.id.webview))
        // Back from the agreement returns to the float page instead of closing the activity.
        back()
        assertEquals("TAG_PAGE_FLOAT", tag)
        click(R.id.vipCenter_agreement_privacy)
        assertEquals(config.privacyAddress, loadedUrl(R.id.webview))
    }

    @Test
    fun deleteAccountOpensTheServersCancelPageForTheAccount() {
        val login = login("device-delete")
        openFloatCenter()
        click(R.id.vipCenter_csCenter_del_self)
        assertEquals("TAG_PAGE_WEBVIEW", tag)
        val url = loadedUrl(R.id.webview)
        // The cancel page's address is cancelUserAddress followed by a data parameter.
        assertTrue(url.startsWith(config.cancelUserAddress + "?data="))
        // The parameter is URL-decoded, then Base64-decoded and decompressed with the same flag
        // that TaskServer.upload encodes with, which yields JSON holding the login's authToken.
        val data = Base64Coder.decodeAndUnCompress(URLDecoder.decode(url.substringAfter("data="), "UTF-8"), true)
        assertTrue(data.contains("\"authToken\":\"${login.authToken}\""))
    }

    @Test
    fun theActivityEntryOpensTheNoticeForTheScreensOrientation() {
        login("device-activity")
        openFloatCenter()
        click(R.id.floatCenter_activity)
        assertEquals("TAG_PAGE_NOTICE", tag)
        // The notice's address is gamePopAddress with "vertical" appended, matching the portrait
        // screen Robolectric gives by default.
        assertEquals(config.gamePopAddress + "vertical", loadedUrl(R.id.notice_webview))
    }

    @Test
    fun theNoticeShowsTheGamesNoticeAndBackClosesIt() {
        // The notice opens straight from the presenter with no login, and its back view closes the
        // whole activity.
        SdkUiPresenter.getInstance().showNotice()
        val ui = startedSdkUi()
        assertEquals(config.gamePopAddress + "vertical", loadedUrl(R.id.notice_webview))
        click(R.id.back)
        assertTrue(ui.isFinishing)
    }

    @Test
    fun theGiftOfAnAccountWithAnEmailIsCopied() {
        bindEmail(login("device-gift"), "gift@example.com")
        openFloatCenter()
        click(R.id.vip_btn_bind)
        // The gift code is copied only once the server has answered, so the test waits until the
        // clipboard holds a code beginning with GIFT.
        waitUntil { clipboard()?.startsWith("GIFT") == true }
        assertEquals("Gift code ${clipboard()} copied", toast())
    }

    /** The VIP center's progress for the player's points: levels VIP1 100, VIP2 500, VIP3 2000. */
    private fun assertVipProgress(points: Int, vararg expected: String) {
        login("device-vip-$points", points)
        openVipCenter()
        // The six views, in the order of the expected strings: points, next target, percent,
        // current level, next level, account level.
        val ids = intArrayOf(R.id.vip_level_exp_progress, R.id.vip_level_exp_progress_next, R.id.progress_seek,
            R.id.vip_level_cur, R.id.vip_level_next, R.id.vip_account_level)
        assertEquals(expected.toList(), ids.map { text(it) })
        val bias = (page.findView(R.id.progress_seek_shadow)!!.layoutParams as ConstraintLayout.LayoutParams).horizontalBias
        // The shadow bar's horizontal bias follows the percent, so 50% is 0.5 within 0.001; for
        // 300 points, 300 lies halfway between VIP1's 100 and VIP2's 500.
        assertEquals(expected[2].removeSuffix("%").toFloat() / 100, bias, 0.001f)
    }

    @Test
    fun vipProgressBelowTheFirstLevelCountsFromZero() =
        assertVipProgress(50, "50", "/ 100", "50%", "Player", "VIP member", "Level: Player")

    @Test
    fun vipProgressBetweenLevelsCountsWithinTheBand() =
        assertVipProgress(300, "300", "/ 500", "50%", "VIP1", "VIP2", "Level: VIP1")

    @Test
    fun vipProgressAboveTheLastLevelIsFull() =
        assertVipProgress(2500, "2500", "/ MAX", "100%", "VIP2", "VIP3", "Level: VIP3")

    @Test
    fun aSingleVipLevelReachedIsFullInBothCenters() {
        // With only VIP1 left, 150 points is past the last level, so both level texts show VIP1
        // and the target shows MAX; the float center, opened next, must agree.
        config.vipPoints = config.vipPoints!!.take(1)
        assertVipProgress(150, "150", "/ MAX", "100%", "VIP1", "VIP1", "Level: VIP1")
        back()
        openFloatCenter()
        assertEquals("/ MAX", text(R.id.vip_level_exp_progress_next))
    }

    @Test
    fun theFloatCentersVipServiceIsRefusedUntilThePointsAreKnown() {
        login("device-no-role", 150)
        // Clearing the role after paying leaves the paid points unknown to the float center, so
        // both VIP buttons are refused.
        CommonDataDepot.roleInfoLiveData.value = null
        openFloatCenter()
        for (button in intArrayOf(R.id.vip_btn_whatsapp_single, R.id.vip_btn_whatsapp)) {
            UiTest.idle()
            // Idling and resetting the toasts first makes sure each button's toast is checked on
            // its own, not left over from the previous one.
            ShadowToast.reset()
            click(button)
            assertEquals("Reach the first VIP level to use the VIP service.", toast())
            assertFalse(visible(R.id.floatCenter_whatsapp))
        }
    }

    @Test
    fun theWhatsAppPanelIsRefusedBelowTheFirstLevelAndShownFromIt() {
        // Fifty points is below VIP1's 100; paying 100 more brings the account to 150, and
        // reopening the center reloads the points.
        val login = login("device-whatsapp", 50)
        openVipCenter()
        click(R.id.vip_tab_service)
        click(R.id.vip_btn_whatsapp)
        assertEquals("Reach the first VIP level to use the VIP service.", toast())
        assertFalse(visible(R.id.vip_view_whatsapp))
        back()
        pay(login, 100)
        openVipCenter()
        click(R.id.vip_tab_service)
        click(R.id.vip_btn_whatsapp)
        assertTrue(visible(R.id.vip_view_whatsapp))
        assertEquals("WhatsApp: 15550100", text(R.id.vip_whatsapp_id))
    }

    @Test
    fun theVipCenterTabsShowOnePanelEachAndTheShopOpensFromService() {
        login("device-tabs")
        openVipCenter()
        val panels = intArrayOf(R.id.vip_view_gift, R.id.vip_view_service, R.id.vip_view_contactus)
        // Each tab maps to the index of the one panel it must show, ordered so that every click
        // changes the visible panel.
        for ((tab, shown) in listOf(R.id.vip_tab_service to 1, R.id.vip_tab_contactus to 2, R.id.vip_tab_gift to 0)) {
            click(tab)
            assertEquals(panels.indices.map { it == shown }, panels.map { visible(it) })
        }
        click(R.id.vip_tab_service)
        // The service panel's activity button opens the web page at webPlayAddress, with a data
        // parameter appended.
        click(R.id.vip_btn_activity)
        assertEquals("TAG_PAGE_WEBVIEW", tag)
        assertTrue(loadedUrl(R.id.webview).startsWith(config.webPlayAddress + "?data="))
    }

    @Test
    fun theCsCenterOfTheUserCenterLinksOutAndPutsTheAccountIntoCancellation() {
        val login = login("device-cs")
        var loggedOut = false
        SdkUiPresenter.getInstance().logoutCallback { loggedOut = true }
        SdkUiPresenter.getInstance().userCenter()
        val ui = startedSdkUi()
        assertEquals("ID: ${login.platformUId} (tap to copy)", text(R.id.platformUIdDes))
        click(R.id.userCenter_cs)
        assertEquals("TAG_PAGE_CSCENTER", tag)
        // The Discord entry starts an external activity with the community address, not an SDK
        // page.
        click(R.id.vipCenter_vip_discord)
        assertEquals(config.communityDiscordAddress, shadowOf(ui).nextStartedActivity.dataString)
        // Deleting from the customer-service center logs out and marks the server's account as
        // cancelling, so a fresh guest login on the same device comes back with cancelUser set.
        click(R.id.vipCenter_csCenter_del_self)
        waitUntil { loggedOut }
        assertTrue(server.accounts.byUid[login.platformUId]!!.cancelling)
        assertTrue(await { UserTaskPresenter.guestLogin() }.cancelUser)
    }
}
