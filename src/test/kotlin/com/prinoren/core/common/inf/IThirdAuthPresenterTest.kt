/*
 * Tests IThirdAuthPresenter's static side. The first test checks which sign-in platforms setUp
 * registers, and the second checks how two overlapping FB sign-ins resolve. The third checks how
 * the last login's fields are stored and read back. The sign-in test runs reqAuth in coroutines on
 * the main dispatcher, polls with waitUntil for each expected change, and finishes the second
 * sign-in by passing a login result to FacebookPresenter.onActivityResult. The last-login test
 * writes a map containing a null value, then reads back each key, including one that was never
 * written.
 */
package com.prinoren.core.common.inf

import android.app.Activity
import com.facebook.login.LoginManager
import com.prinoren.core.app.BaseSdkApplication
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.inf.IThirdAuthPresenter.Companion.SP_KEY_LASTLOGINEMAIL
import com.prinoren.core.common.inf.IThirdAuthPresenter.Companion.SP_KEY_LASTLOGINPLATFORMTOKEN
import com.prinoren.core.common.inf.IThirdAuthPresenter.Companion.SP_KEY_LASTLOGINPLATFORMTYPE
import com.prinoren.core.common.inf.IThirdAuthPresenter.Companion.SP_KEY_LASTLOGINPLATFORMUID
import com.prinoren.core.common.inf.IThirdAuthPresenter.Companion.SP_KEY_LASTLOGINTHIRDUID
import com.prinoren.facebook.FacebookPresenter
import com.prinoren.ui.UiTest.waitUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseSdkApplication::class)
class IThirdAuthPresenterTest {
    @Test
    fun registersThePresentersOfTheSettings() {
        IThirdAuthPresenter.setUp()
        // A null platform name gives false rather than an exception, as does GP after this setUp.
        assertFalse(IThirdAuthPresenter.useLoginBox(null))
        assertFalse(IThirdAuthPresenter.useLoginBox("GP"))
        // FB is registered: asking for it makes the presenter that thirdAuthPresenters names
        assertTrue(IThirdAuthPresenter.useLoginBox("fb"))
    }

    @Test
    fun aSecondSignInCancelsTheFirstAndGetsItsOwnResult() {
        IThirdAuthPresenter.setUp()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = arrayOfNulls<ThirdAuthResult>(2)
        // Each sign-in runs in its own coroutine on the main dispatcher and writes its own slot,
        // so the two outcomes can be told apart.
        fun signIn(i: Int) = CoroutineScope(Dispatchers.Main).launch { results[i] = IThirdAuthPresenter.reqAuth(false, "FB", activity) }
        signIn(0)
        // The first sign-in has already started its login activity before the second begins, so
        // the two really overlap.
        waitUntil { shadowOf(activity).nextStartedActivity != null }
        signIn(1)
        waitUntil { results[0] != null }
        // Starting the second sign-in ends the first one with the cancel code.
        assertEquals(CommonStatusCode.CANCEL.code, results[0]!!.statusCode)
        // The second sign-in starts its own login activity, and only after that is a result
        // delivered.
        waitUntil { shadowOf(activity).nextStartedActivity != null }
        // RESULT_OK with no data intent, under the login manager's request code, is reported as
        // success to the waiting second sign-in.
        FacebookPresenter.onActivityResult(activity, LoginManager.REQUEST_CODE, Activity.RESULT_OK, null)
        waitUntil { results[1] != null }
        assertEquals(CommonStatusCode.SUCCESS.code, results[1]!!.statusCode)
    }

    @Test
    fun keepsTheLastLogin() {
        IThirdAuthPresenter.setLastLoginInfo(mapOf(
            SP_KEY_LASTLOGINPLATFORMTYPE to PlatformDef.FB.platformId,
            SP_KEY_LASTLOGINPLATFORMTOKEN to "token-1",
            SP_KEY_LASTLOGINPLATFORMUID to "uid-1",
            SP_KEY_LASTLOGINTHIRDUID to null
        ))
        assertEquals(PlatformDef.FB, PlatformDef.getPlatformDefById(IThirdAuthPresenter.getLastLoginInfo(SP_KEY_LASTLOGINPLATFORMTYPE).toInt()))
        assertEquals("token-1", IThirdAuthPresenter.getLastLoginInfo(SP_KEY_LASTLOGINPLATFORMTOKEN))
        assertEquals("uid-1", IThirdAuthPresenter.getLastLoginInfo(SP_KEY_LASTLOGINPLATFORMUID))
        // The null written for this key reads back as an empty string, the same as the e-mail key
        // that was never written at all.
        assertEquals("", IThirdAuthPresenter.getLastLoginInfo(SP_KEY_LASTLOGINTHIRDUID))
        assertEquals("", IThirdAuthPresenter.getLastLoginInfo(SP_KEY_LASTLOGINEMAIL))
    }
}
