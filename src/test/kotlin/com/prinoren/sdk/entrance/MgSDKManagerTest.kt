/*
 * Exercises MgSDKManager the way a game calls it. The tests cover init with the agreement page,
 * retry after a failed init, login and logout, pay through the web shop or the configured store,
 * role events, sharing, rate us, config-gated pages, analytics, the splash and the exit dialog.
 * The listener writes each callback into heard as a short text, so tests assert on what the game
 * was told and in what order. Calls follow the game's order: UiTest.setUp starts the game
 * activity, then init, then login, then pay. SdkTest.reset clears the singleton's flags and shared
 * live data around each test. The server's offline switch and its config model shape what each
 * init receives.
 */
package com.prinoren.sdk.entrance

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import com.adjust.sdk.Adjust
import com.appcoins.sdk.billing.AppcoinsBillingClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.prinoren.catap.CatapPlayPresenter
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.widget.SplashView
import com.prinoren.sdk.SdkApplication
import com.prinoren.sdk.entrance.SdkTest.flag
import com.prinoren.sdk.entrance.SdkTest.sdk
import com.prinoren.sdk.entrance.listener.SdkListener
import com.prinoren.server.SdkServer
import com.prinoren.server.SdkServer.BASE
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.TaskServer.payment
import com.prinoren.task.bean.RoleInfo
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.ui.R
import com.prinoren.ui.UiTest
import com.prinoren.ui.UiTest.click
import com.prinoren.ui.UiTest.game
import com.prinoren.ui.UiTest.idle
import com.prinoren.ui.UiTest.server
import com.prinoren.ui.UiTest.startedSdkUi
import com.prinoren.ui.UiTest.tag
import com.prinoren.ui.UiTest.waitUntil
import com.prinoren.ui.widget.floatview.core.FloatingWindowManager
import com.prinoren.web.play.WebPlayStatusCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** The game's calls to MgSDKManager, the application dispatching the activities' events, the server stand-in answering. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SdkApplication::class)
class MgSDKManagerTest {
    /** What the game heard, one line a callback. */
    private val heard = ArrayList<String>()
    /**
     * Holds what onLoginSuccess hands over. The login test shows it is the account's secondToken,
     * not the key the server files the account under.
     */
    private var token: String? = null
    /**
     * Each callback appends one entry. Pay and share entries carry the order id, code or data
     * after colons, e.g. payFail:ext-1:-1.
     */
    private val listener = object : SdkListener {
        override fun onInitSuccess() { heard += "init" }
        override fun onLoginSuccess(uid: String) {
            heard += "login"
            token = uid
        }
        override fun onLoginFail(code: Int, msg: String?) { heard += "loginFail:$code" }
        override fun onLogoutSuccess() { heard += "logout" }
        override fun onExit(code: Int) { heard += "exit:$code" }
        override fun onPaySuccess(orderId: String?) { heard += "payOk:$orderId" }
        override fun onPayFail(orderId: String?, code: Int, msg: String?) { heard += "payFail:$orderId:$code" }
        override fun onShareSuccess(data: String) { heard += "shared:$data" }
        override fun onShareCancel(data: String) { heard += "shareCancel:$data" }
        override fun onShareError(data: String) { heard += "shareError:$data" }
    }
    /**
     * One role for the role events and the pages; the server's events are checked against its id
     * r1.
     */
    private val role = RoleInfo.Builder().serverId("s1").serverName("Server 1").roleId("r1").roleName("Ann").build()
    /**
     * The ui.model object of the server's SDK config. Tests change its flags before an init, so
     * the config that init fetches carries them.
     */
    private val model get() = server.operate.sdkConfig.getAsJsonObject("ui").getAsJsonObject("model")
    /**
     * The latest AlertDialog shown, or null when none was.
     */
    private val dialog get() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    @Before
    fun setUp() = SdkTest.reset()

    /**
     * The game exits, and the UI, the singleton and the server are torn down, so the next test's
     * setUp starts over.
     */
    @After
    fun tearDown() {
        sdk.exitGame()
        UiTest.tearDown()
        SdkTest.reset()
        SdkServer.stop()
    }

    /** The game's init, the agreement accepted when it is asked. */
    private fun init() {
        sdk.init(game, listener)
        // The agreement page is started only while it has not been accepted; a later init starts
        // nothing. The check therefore peeks without taking the intent.
        if (shadowOf(game).peekNextStartedActivity() != null) {
            startedSdkUi()
            click(R.id.agreement_accept)
        }
    }

    /** The game started (its activity's resume starts the init request), and its init done. */
    private fun initialised() {
        UiTest.setUp()
        init()
        waitUntil { "init" in heard }
    }

    private fun loggedIn() {
        initialised()
        sdk.login()
        startedSdkUi()
        // Guest login first; then the bind prompt is put off with later, and only after that does
        // the game hear login.
        click(R.id.login_home_guest)
        waitUntil { tag == "TAG_PAGE_ALERTBIND" }
        click(R.id.alert_bind_later)
        waitUntil { "login" in heard }
    }

    /**
     * Needs a login result, so it runs only after loggedIn. The pay tests check the payment built
     * from it under game-1 and ext-1.
     */
    private fun pay() = sdk.pay(payment(CommonDataDepot.loginResultLiveData.value!!))

    /**
     * Takes the next started activity's intent off the queue, so each call returns a new one, or
     * null when none is left.
     */
    private fun started(): Intent? = shadowOf(game).nextStartedActivity

    @Test
    fun initWaitsForTheAgreementAndKeepsTheSdkConfigUntilItsVersionMoves() {
        UiTest.setUp()
        sdk.init(game, listener)
        startedSdkUi()
        assertEquals("TAG_PAGE_AGREEMENT", tag)
        // The init request completes while the agreement is open, but the game hears nothing until
        // the agreement is accepted.
        waitUntil { flag("isInited") }
        assertTrue(heard.isEmpty())
        click(R.id.agreement_accept)
        waitUntil { "init" in heard }
        // The server's config version is stored, here 1.
        assertEquals(1, SharedPreferencesUtils.getInt(MgSDKManager.SP_KEY_SDKCONFIG_VERSION))
        assertEquals(BASE + "/page/community", CommonDataDepot.configLiveData.value!!.communityAddress)

        // Starts the SDK over with its flags and live data cleared, as on a new game start, and
        // returns the rateUs flag the config then holds. The agreement was accepted before, so no
        // page is shown.
        fun initAgain(): Boolean? {
            SdkTest.reset()
            heard.clear()
            init()
            waitUntil { "init" in heard }
            return CommonDataDepot.sdkConfigLiveData.value!!.ui!!.model!!.rateUs
        }
        model.addProperty("rateUs", false)
        // The server now says rateUs false, but the version is still 1, so the stored config is
        // kept and rateUs stays true.
        assertEquals(true, initAgain())
        server.operate.sdkConfigVersion = 2
        // With version 2 the config is taken from the server again, and rateUs reads false.
        assertEquals(false, initAgain())
    }

    @Test
    fun aFailedInitShowsTheRetryDialogWhoseRetryInitialises() {
        server.offline = true
        UiTest.setUp()
        init()
        // Offline, the init fails and a retry dialog comes up instead of a callback.
        waitUntil { dialog?.isShowing == true }
        val retry = dialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(game.getString(R.string.tips_init_try), retry.text)
        assertTrue(heard.isEmpty())
        server.offline = false
        // Back online, the positive button retries, and init reaches the game.
        retry.performClick()
        waitUntil { "init" in heard }
    }

    @Test
    fun theGameActivitysResumeRetriesAFailedInit() {
        server.offline = true
        UiTest.setUp()
        // UiTest.setUp alone sends the init; once that init is no longer running, it has failed.
        waitUntil { !flag("isIniting") }
        assertFalse(flag("isInited"))
        server.offline = false
        // A second activity's start and resume sends the init again, now online.
        Robolectric.buildActivity(Activity::class.java).setup()
        waitUntil { flag("isInited") }
        assertEquals(BASE + "/page/community", CommonDataDepot.configLiveData.value!!.communityAddress)
    }

    @Test
    fun loginAndLogoutReachTheGame() {
        loggedIn()
        assertEquals(server.accounts.byUid[sdk.getLoginUid()]!!.secondToken, token)
        // the config shows the float ball after login; a tap opens the float center
        val ball = FloatingWindowManager.getHelper(null)!!.frameLayout
        // The ball is attached only once the main looper has run.
        idle()
        assertTrue(ball.isAttachedToWindow)
        ball.getChildAt(0).performClick()
        startedSdkUi()
        assertEquals("TAG_PAGE_FLOAT", tag)
        sdk.logout()
        idle()
        // Exactly these three callbacks, in order, so logout came straight after login.
        assertEquals(listOf("init", "login", "logout"), heard)
        assertNull(sdk.getLoginUid())
        // Logout takes the float ball off the window.
        assertFalse(ball.isAttachedToWindow)
    }

    @Test
    fun aLoginBeforeTheGamesInitWaitsForTheInitAndLogsIn() {
        UiTest.setUp()
        sdk.login()
        // Even before the game's init, the login page starts, though only after a wait.
        waitUntil { shadowOf(game).peekNextStartedActivity() != null }
        startedSdkUi()
        click(R.id.login_home_guest)
        waitUntil { tag == "TAG_PAGE_ALERTBIND" }
        click(R.id.alert_bind_later)
        idle()
        // The login result is in place before the game's own init, and the init afterwards still
        // reaches onInitSuccess.
        assertTrue(CommonDataDepot.loginResultLiveData.value!!.res.isSuccess)
        init()
        waitUntil { "init" in heard }
    }

    @Test
    fun aPayBeforeLoginIsRefused() {
        initialised()
        sdk.pay(PaymentInfo.Builder().productCode("gem_60").gameExt("ext-1").build())
        // Without a login, the pay fails at once with code -1 and the game's ext, and no order
        // reaches the server.
        assertEquals("payFail:ext-1:-1", heard.last())
        assertTrue(server.pay.orders.isEmpty())
    }

    @Test
    fun theWebShopTakesTheOrderAndASecondPayMeanwhileIsDropped() {
        loggedIn()
        pay()
        // The second pay comes while the first is running and is dropped; single() below holds
        // only while there is one order.
        pay()
        waitUntil { heard.last().startsWith("pay") }
        val order = server.pay.orders.values.single()
        assertEquals("game-1", order.gameOrderId)
        val shop = startedSdkUi()
        assertEquals("TAG_PAGE_WEBVIEW", tag)
        // The shop page opens with the server's order id in its url.
        assertEquals("$BASE/page/shop?order=${order.id}", shop.intent.getStringExtra("url"))
        // Once the shop opens, the game gets payFail for ext-1 with the PLAY_FINISH code, and a
        // toast shows that code's text.
        assertEquals("payFail:ext-1:${WebPlayStatusCode.PLAY_FINISH.code}", heard.last())
        assertEquals(WebPlayStatusCode.PLAY_FINISH.des, UiTest.toast())
        idle()
        // After the looper runs, the dropped pay still has caused no callback.
        assertEquals(1, heard.count { it.startsWith("pay") })
    }

    @Test
    fun theAppCoinsStorePaysWhenItIsTheConfiguredStore() {
        // Names the store through the pay_presenter string. This must come before the first pay,
        // since SdkTest.reset left the store presenter to be read again on its next use.
        SdkTest.configureStore(CatapPlayPresenter::class.java.name)
        AppcoinsBillingClient.setTestPurchase("gem_60")
        loggedIn()
        pay()
        waitUntil { heard.last().startsWith("pay") }
        assertEquals("payOk:ext-1", heard.last())
        // The store purchase settles the server's one order with status 0.
        assertEquals(0, server.pay.orders.values.single().status)
    }

    @Test
    fun roleEventsReachTheServerWithTheRole() {
        loggedIn()
        sdk.onCreateRole(role)
        sdk.onLoginServer(role)
        sdk.updateRoleInfo(role)
        // Role events reach the server asynchronously; the three calls give three events with one
        // id each.
        waitUntil { server.operate.events.size == 3 }
        assertEquals(setOf("10005", "10006", "10007"), server.operate.events.map { it["eventId"].asString }.toSet())
        assertTrue(server.operate.events.all { it["roleId"].asString == "r1" && it["platformUId"].asString == sdk.getLoginUid() })
        idle()
        // The role info is posted, so it is read only after the looper runs.
        assertEquals("Ann", CommonDataDepot.roleInfoLiveData.value!!.roleName)
    }

    @Test
    fun shareToFacebookAndShareTheInviteCodeOnTheInviteImage() {
        initialised()
        sdk.share()
        // Facebook answers as an activity result of the game's activity, which the game hands on
        waitUntil { started() != null }
        // started() already took the share intent, so the request code is read from the list of
        // activities started for a result and handed back with RESULT_OK.
        sdk.onActivityResult(game, shadowOf(game).nextStartedActivityForResult.requestCode, Activity.RESULT_OK, null)
        waitUntil { "shared:FB" in heard }
        // The invite image for en becomes a content: uri before the invite code can be shared with
        // it.
        waitUntil { CommonDataDepot.sdkConfigLiveData.value!!.invite!!.inviteImg!!["en"]!!.startsWith("content:") }
        sdk.shareInviteCode("ABC123")
        waitUntil { shadowOf(game).peekNextStartedActivity() != null }
        // The share goes through a chooser that wraps a send intent with fixed text and a stream
        // named after the code, ABC123.png.
        val chooser = started()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Join me in the game!", send.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString().endsWith("ABC123.png"))
    }

    @Test
    fun rateUsAsksThenOpensTheStorePage() {
        initialised()
        sdk.rateUs()
        assertEquals(game.getString(R.string.tips_rateus), shadowOf(dialog).message)
        // The negative button is the one that opens the store page for the game's package.
        dialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("market://details?id=" + game.packageName, started()!!.dataString)
    }

    @Test
    fun thePagesThatTheConfigTurnsOnOpen() {
        loggedIn()
        sdk.onLoginServer(role)
        sdk.community()
        // Each web page opens with the server's base plus the page path as its data string.
        assertEquals("$BASE/page/community", started()!!.dataString)
        sdk.fans()
        assertEquals("$BASE/page/manualCs", started()!!.dataString)
        sdk.discordCommunity()
        assertEquals("$BASE/page/communityDiscord", started()!!.dataString)
        sdk.userCenter()
        startedSdkUi()
        assertEquals("TAG_PAGE_USERCENTER", tag)
        // The user center is already up, so the VIP and cancel pages replace the page inside it
        // once the looper runs.
        sdk.vipCenter()
        idle()
        assertEquals("TAG_PAGE_VIPCENTER", tag)
        sdk.cancelUser()
        idle()
        assertEquals("TAG_PAGE_WEBVIEW", tag)
        val types = listOf("DISCORD_COMMUNITY", "VIP_CENTER", "USER_CENTER", "FANS", "SHARE", "CANCEL_USER", "COMMUNITY", "RATE_US")
        // With the default model all eight page types may be invoked, and an unknown type may not.
        assertTrue(types.all { sdk.shouldInvoke(it) })
        assertFalse(sdk.shouldInvoke("OTHER"))
    }

    @Test
    fun withTheConfigsFlagsOffNothingOpens() {
        // Every model flag is set false before login, so init fetches a config with nothing turned
        // on.
        model.keySet().forEach { model.addProperty(it, false) }
        loggedIn()
        // Calls every page opener plus share and rate us. None of them may start an activity, show
        // a dialog or call back.
        listOf(sdk::community, sdk::fans, sdk::discordCommunity, sdk::userCenter, sdk::vipCenter, sdk::cancelUser,
            sdk::share, sdk::rateUs).forEach { it() }
        idle()
        assertNull(started())
        assertFalse(dialog?.isShowing == true)
        assertEquals(listOf("init", "login"), heard)
        assertFalse(listOf("VIP_CENTER", "USER_CENTER", "SHARE", "RATE_US").any { sdk.shouldInvoke(it) })
    }

    @Test
    fun trackEventReachesTheAnalyticsAndGetConfigAnswersFromRemoteConfig() {
        UiTest.setUp()
        // trackEvent with a map goes to Firebase Analytics, with numbers sent as numbers: 3
        // arrives as 3L.
        sdk.trackEvent("level_up", mapOf("level" to "3"))
        val (name, params) = FirebaseAnalytics.getInstance(game).loggedEvents.last()
        assertEquals("level_up", name)
        assertEquals(3L, params.getLong("level"))
        // Given an event token instead, the event goes to Adjust.
        sdk.trackEvent("tutorial", "tok001", null)
        assertEquals("tok001", Adjust.trackedEvents.last().eventToken)
        // 30 was published before the class ran; the unknown key falls back to none.
        assertEquals(30, sdk.getConfig("max_level", "int", 1))
        assertEquals("none", sdk.getConfig("unknown", "string", "none"))
    }

    @Test
    fun theSplashViewClosesOnceTheGameIsReady() {
        // The SplashView statics are put back to not ready and no splash, as on a fresh start.
        mapOf("gameReady" to false, "splashView" to null).forEach { (name, value) ->
            SplashView::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        UiTest.setUp()
        var finished = false
        sdk.showSplashView(game, object : SplashView.SplashFinishListener {
            override fun onFinish() { finished = true }
        })
        val decor = game.window.decorView as ViewGroup
        assertTrue(decor.getChildAt(decor.childCount - 1) is SplashView)
        // The game is ready, so once the frames have shown, the splash finishes and leaves the
        // decor view.
        sdk.onGameReady()
        waitUntil { finished }
        assertFalse(decor.getChildAt(decor.childCount - 1) is SplashView)
    }

    @Test
    fun theExitDialogTellsTheGameThePlayersChoice() {
        initialised()
        sdk.showExitDialog(game)
        assertEquals(game.getString(R.string.exit_tips), shadowOf(dialog).message)
        // The negative button reports code 0 through onExit.
        dialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("exit:0", heard.last())
    }

    /**
     * JvmStatic makes publish a static method, which JUnit 4 needs for BeforeClass.
     */
    companion object {
        /** Values the remote config's console holds: the application fetches them as it starts. */
        @JvmStatic
        @BeforeClass
        fun publish() = FirebaseRemoteConfig.publishForTest(mapOf("max_level" to "30"))
    }
}
