/*
 * Drives the login pages: each SdkUiPresenter entry point starts SdkUiActivity from the game,
 * UiTest builds it from that intent, and the tests type and click until the login callback fires.
 * They check the LoginResult it delivers, the page tag, the toasts and the accounts held by the
 * local SdkServer. login() clears result before each opening, so a wait on result sees only the
 * newest callback. Accounts and stored logins built earlier in a test decide which page opens
 * next, and the server is stopped once, after the last test of the class.
 */
package com.prinoren.ui

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.facebook.AccessToken
import com.prinoren.core.app.BaseSdkApplication
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.sdk.SdkApplication
import com.prinoren.server.SdkServer
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.ui.UiTest.back
import com.prinoren.ui.UiTest.click
import com.prinoren.ui.UiTest.page
import com.prinoren.ui.UiTest.server
import com.prinoren.ui.UiTest.startedSdkUi
import com.prinoren.ui.UiTest.tag
import com.prinoren.ui.UiTest.toast
import com.prinoren.ui.UiTest.type
import com.prinoren.ui.UiTest.waitUntil
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The login pages, opened and clicked through as MgSDKManager and a player do, the server stand-in answering. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseSdkApplication::class)
class LoginPagesTest {
    /**
     * Null until the login callback fires; the tests assert null to show that no result has been
     * delivered yet.
     */
    private var result: LoginResult? = null

    @Before
    fun setUp() = UiTest.setUp()

    @After
    fun tearDown() = UiTest.tearDown()

    /** Opens the login as MgSDKManager.login does. */
    private fun login(): SdkUiActivity {
        result = null
        SdkUiPresenter.getInstance().login { result = it }
        return startedSdkUi()
    }

    /**
     * Creates the account on the server directly, with a known password, so the tests can sign in
     * without going through registration.
     */
    private fun account(email: String) = server.accounts.create().apply {
        this.email = email
        password = "secret1"
    }

    private fun emailLogin(email: String, pwd: String) {
        type(R.id.pt_login_email, email)
        type(R.id.pt_login_pwd, pwd)
        click(R.id.pt_login_enter)
    }

    private fun guestLoginToBindPrompt(device: String) {
        // The device id decides which guest account the guest button signs into.
        BasicInfo.instance.deviceId = device
        login()
        click(R.id.login_home_guest)
        waitUntil { tag == "TAG_PAGE_ALERTBIND" }
    }

    @Test
    fun theAgreementIsAskedUntilAcceptedThenRemembered() {
        var accepted = 0
        SdkUiPresenter.getInstance().showAgreement { accepted++ }
        val ui = startedSdkUi()
        assertEquals("TAG_PAGE_AGREEMENT", tag)
        click(R.id.agreement_accept)
        assertEquals(1, accepted)
        assertTrue(ui.isFinishing)
        // Once the agreement is accepted, a second showAgreement calls its callback at once and
        // starts no activity.
        SdkUiPresenter.getInstance().showAgreement { accepted++ }
        assertEquals(2, accepted)
        assertNull(shadowOf(UiTest.game).nextStartedActivity)
    }

    @Test
    fun theIntentsPageIsShownAndANewIntentsPageReplacesIt() {
        fun intent(page: String) = Intent(UiTest.game, SdkUiActivity::class.java).putExtra("KEY_ACTIVITY_PAGE", page)
        // a fragment class that does not exist leaves the page alone to be shown
        val ui = Robolectric.buildActivity(SdkUiActivity::class.java,
            intent("TAG_PAGE_AGREEMENT").putExtra("KEY_ACTIVITY_FRAGMENT", "com.prinoren.ui.fragment.NoSuchFragment")).setup()
        UiTest.idle()
        assertEquals("TAG_PAGE_AGREEMENT", tag)
        // A new intent swaps the shown page in the same activity rather than starting another one.
        ui.newIntent(intent("TAG_PAGE_LOGIN_HOME"))
        UiTest.idle()
        assertEquals("TAG_PAGE_LOGIN_HOME", tag)
        // This activity was built here, not through startedSdkUi, so UiTest.tearDown would not
        // destroy it.
        ui.pause().stop().destroy()
    }

    @Test
    fun aGuestLogsInAndIsAskedToBindAnEmail() {
        guestLoginToBindPrompt("ui-guest")
        // A guest sign-in stops at the bind prompt; the result reaches the game only after the
        // player chooses to bind later.
        assertNull(result)
        click(R.id.alert_bind_later)
        assertTrue(result!!.res.isSuccess)
        assertEquals(PlatformDef.GUEST.platformId, result!!.platformId)
        // The guest's uid is also stored as the last login platform uid.
        assertEquals(result!!.platformUId, IThirdAuthPresenter.getLastLoginInfo(IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMUID))
    }

    @Test
    fun theBindPromptBindsAnEmailToTheGuest() {
        guestLoginToBindPrompt("ui-bind")
        click(R.id.alert_bind_now)
        waitUntil { tag == "TAG_PAGE_BINDPT" }
        type(R.id.bind_pt_email, "bound@example.com")
        type(R.id.bind_pt_pwd, "secret1")
        click(R.id.bind_pt_enter)
        waitUntil { result != null }
        assertEquals("bound@example.com", result!!.email)
        assertEquals("bound@example.com", server.accounts.byUid[result!!.platformUId]!!.email)
    }

    @Test
    fun registerByEmailThenLogInByEmail() {
        login()
        click(R.id.login_home_email)
        click(R.id.pt_login_register)
        assertEquals("TAG_PAGE_REGISTER", tag)
        type(R.id.pt_register_email, "new@example.com")
        type(R.id.pt_register_pwd, "secret1")
        click(R.id.pt_register_enter)
        // A successful registration returns to the email login page with a success toast, instead
        // of signing in directly.
        waitUntil { tag == "TAG_PAGE_LOGIN_PT" }
        assertEquals(page.getString(R.string.pt_register_success), toast())
        emailLogin("new@example.com", "secret1")
        waitUntil { result != null }
        assertTrue(result!!.res.isSuccess)
        assertEquals(PlatformDef.PT.platformId, result!!.platformId)
        assertEquals("new@example.com", result!!.email)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        account("wrong@example.com")
        login()
        click(R.id.login_home_email)
        emailLogin("wrong@example.com", "secret2")
        waitUntil { toast() == "Wrong password." }
        assertNull(result)
        assertEquals("TAG_PAGE_LOGIN_PT", tag)
    }

    @Test
    fun findAndResetThePasswordWithTheMailedCode() {
        val account = account("lost@example.com")
        login()
        click(R.id.login_home_email)
        click(R.id.pt_login_findpwd)
        type(R.id.find_pwd_email, "lost@example.com")
        val printed = ByteArrayOutputStream()
        val out = System.out
        // The server prints the mailed code to standard output, so output is captured while the
        // code is sent and restored in finally, even if the wait times out.
        System.setOut(PrintStream(printed, true))
        try {
            click(R.id.find_pwd_send)
            waitUntil { tag == "TAG_PAGE_RESETPWD" }
        } finally {
            System.setOut(out)
        }
        // The regex pulls the digits after the account's email; find returns null, and the test
        // fails, if nothing was printed.
        val code = Regex("verification code for lost@example.com: (\\d+)").find(printed.toString())!!.groupValues[1]
        type(R.id.reset_pwd_code, code)
        type(R.id.reset_pwd_pwd, "secret9")
        click(R.id.reset_pwd_confirm)
        waitUntil { tag == "TAG_PAGE_LOGIN_PT" }
        // account is the server's own record, so the reset password shows on it directly.
        assertEquals("secret9", account.password)
        emailLogin("lost@example.com", "secret9")
        waitUntil { result != null }
        assertTrue(result!!.res.isSuccess)
    }

    @Test
    fun quickLoginWithTheStoredAccount() {
        account("quick@example.com")
        login()
        click(R.id.login_home_email)
        emailLogin("quick@example.com", "secret1")
        waitUntil { result != null }
        val first = result!!
        // A second login with a stored account opens the quick page, which names that account's
        // uid.
        login()
        assertEquals("TAG_PAGE_LOGIN_QUICK", tag)
        assertTrue((page.findView(R.id.quick_login_account) as TextView).text.contains(first.platformUId))
        click(R.id.quick_login_enter)
        waitUntil { result != null }
        assertTrue(result!!.res.isSuccess)
        assertEquals(first.platformUId, result!!.platformUId)
        assertEquals(PlatformDef.PT.platformId, result!!.platformId)
    }

    @Test
    @Config(application = SdkApplication::class)
    fun facebookLoginOnceTheAgreementBoxIsTicked() {
        val ui = login()
        // The Facebook button is the first child of the third-party row, and it is enabled only
        // while the agreement box is ticked.
        val facebook = (page.findView(R.id.login_home_third) as ViewGroup).getChildAt(0)
        val agree = page.findView(R.id.login_home_agree) as CheckBox
        agree.isChecked = false
        assertFalse(facebook.isEnabled)
        agree.isChecked = true
        facebook.performClick()
        // Facebook answers as an activity result of the SDK's page, which hands it on
        waitUntil { shadowOf(ui).peekNextStartedActivity() != null }
        shadowOf(ui).receiveResult(shadowOf(ui).nextStartedActivity, Activity.RESULT_OK, null)
        waitUntil { result != null }
        assertTrue(result!!.res.isSuccess)
        assertEquals(PlatformDef.FB.platformId, result!!.platformId)
        // The third-party uid must equal the user id of Facebook's current access token.
        assertEquals(AccessToken.getCurrentAccessToken()!!.userId, result!!.thirdUId)
    }

    @Test
    fun backWithinTheLoginPages() {
        account("back@example.com")
        val ui = login()
        click(R.id.login_home_email)
        // Back from the email page returns home, from register back to the email page, and from
        // reset back to the email page.
        back()
        assertEquals("TAG_PAGE_LOGIN_HOME", tag)
        click(R.id.login_home_email)
        click(R.id.pt_login_register)
        back()
        assertEquals("TAG_PAGE_LOGIN_PT", tag)
        click(R.id.pt_login_findpwd)
        type(R.id.find_pwd_email, "back@example.com")
        click(R.id.find_pwd_send)
        waitUntil { tag == "TAG_PAGE_RESETPWD" }
        back()
        assertEquals("TAG_PAGE_LOGIN_PT", tag)
        back()
        // The second back leaves the home page, which ends the login with the CANCEL code and
        // finishes the activity.
        back()
        assertEquals(CommonStatusCode.CANCEL.code, result!!.res.code)
        assertTrue(ui.isFinishing)

        guestLoginToBindPrompt("ui-back")
        // Back from the bind prompt returns home; the next login still opens the quick page, so
        // the guest's sign-in was kept.
        back()
        assertEquals("TAG_PAGE_LOGIN_HOME", tag)
        back()
        login()
        assertEquals("TAG_PAGE_LOGIN_QUICK", tag)
        back()
        assertEquals("TAG_PAGE_LOGIN_HOME", tag)
    }

    @Test
    fun backClosesThePagesOpenedOnTheirOwn() {
        // Pages opened on their own have no login page under them, so back finishes the activity.
        SdkUiPresenter.getInstance().showWebview(SdkServer.BASE + "/page/shop")
        val web = startedSdkUi()
        assertEquals("TAG_PAGE_WEBVIEW", tag)
        back()
        assertTrue(web.isFinishing)
        SdkUiPresenter.getInstance().bindAccountFromPayment()
        val bind = startedSdkUi()
        assertEquals("TAG_PAGE_BINDPT", tag)
        back()
        assertTrue(bind.isFinishing)
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = SdkServer.stop()
    }
}
