package com.prinoren.core.common.inf

import com.prinoren.core.app.BaseSdkApplication
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.inf.IThirdAuthPresenter.Companion.SP_KEY_LASTLOGINEMAIL
import com.prinoren.core.common.inf.IThirdAuthPresenter.Companion.SP_KEY_LASTLOGINPLATFORMTOKEN
import com.prinoren.core.common.inf.IThirdAuthPresenter.Companion.SP_KEY_LASTLOGINPLATFORMTYPE
import com.prinoren.core.common.inf.IThirdAuthPresenter.Companion.SP_KEY_LASTLOGINPLATFORMUID
import com.prinoren.core.common.inf.IThirdAuthPresenter.Companion.SP_KEY_LASTLOGINTHIRDUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseSdkApplication::class)
class IThirdAuthPresenterTest {
    @Test
    fun registersThePresentersOfTheSettings() {
        IThirdAuthPresenter.setUp()
        assertFalse(IThirdAuthPresenter.useLoginBox(null))
        assertFalse(IThirdAuthPresenter.useLoginBox("GP"))
        // FB is registered: asking for it makes the presenter that thirdAuthPresenters names
        assertTrue(IThirdAuthPresenter.useLoginBox("fb"))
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
        assertEquals("", IThirdAuthPresenter.getLastLoginInfo(SP_KEY_LASTLOGINTHIRDUID))
        assertEquals("", IThirdAuthPresenter.getLastLoginInfo(SP_KEY_LASTLOGINEMAIL))
    }
}
