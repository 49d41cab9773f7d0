/*
 * Checks MgUtils, MgLog and ProcessUtil helpers under Robolectric, one area per test. The areas
 * are log-line format, manifest meta-data with small string and zone helpers, signing-certificate
 * hashes, the intents for the store page and for mail, and main-process detection. Where possible,
 * expected values are computed in the test from the same inputs, such as the digests of a fixed
 * signature, so the checks follow the input rather than stored constants.
 */
package com.prinoren.core.common.util

import android.app.Activity
import android.app.ActivityManager
import android.content.pm.Signature
import android.os.Process
import android.util.Base64
import android.util.Log
import com.prinoren.core.app.BaseSdkApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseSdkApplication::class)
class MgUtilsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun logLinesNameTheirCaller() {
        // Makes Log.isLoggable true for this tag at DEBUG, so a logger that checks it writes the d
        // line.
        ShadowLog.setLoggable(MgLog.TAG, Log.DEBUG)
        MgLog.d("hello")
        MgLog.e("")
        val logs = ShadowLog.getLogsForTag(MgLog.TAG).takeLast(2)
        assertEquals(Log.DEBUG, logs[0].type)
        // A line holds a number in brackets, then the calling class, method and source line in
        // angle brackets, then an arrow before the message, for example [7]
        // <MgUtilsTest.logLinesNameTheirCaller:NN>: ---> hello.
        assertTrue(logs[0].msg, logs[0].msg.matches(Regex("""\[\d+] <MgUtilsTest\.logLinesNameTheirCaller:\d+>: ---> hello""")))
        // MgLog.e with an empty message prints null after the arrow.
        assertTrue(logs[1].msg, logs[1].msg.endsWith(": ---> null"))
    }

    @Test
    fun metaDataTextAndZones() {
        // the Play services version that the manifest declares as meta-data
        val version = app.resources.getInteger(com.google.android.gms.common.R.integer.google_play_services_version)
        // The Play services version declared in the manifest reads back as that int.
        assertEquals(version, MgUtils.getIntNoXMeTaData(app, "com.google.android.gms.version"))
        // An absent key reads as -1 from the int getter but as true from the boolean getter.
        assertEquals(-1, MgUtils.getIntNoXMeTaData(app, "absent"))
        assertTrue(MgUtils.getBooleanMeTaData(app, "absent"))
        // The manifest version is present, yet the services check still answers false.
        assertFalse(MgUtils.isSupportGoogleServices(app)) // no Play services on this device

        // gTrim removes every whitespace character, including inner spaces, tabs and newlines, not
        // just those at the ends.
        assertEquals("abc", MgUtils.gTrim(" a b\tc\n"))
        // cutLastComma drops a single trailing comma and keeps the one before it; an empty string
        // stays unchanged.
        assertEquals("a,b,", MgUtils.cutLastComma("a,b,,"))
        assertEquals("", MgUtils.cutLastComma(""))
        // Lower-case de counts as a GDPR zone; US and an empty code do not.
        assertTrue(MgUtils.isGDPRZONE("de"))
        assertFalse(MgUtils.isGDPRZONE("US"))
        assertFalse(MgUtils.isGDPRZONE(""))
    }

    @Test
    fun signatureHashes() {
        // A fixed 64-byte signature holding bytes 0 to 63 is set as the app's only signature, so
        // every hash has one known input.
        val signature = Signature(ByteArray(64) { it.toByte() })
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(signature)
        // Upper-case hex pairs joined by colons; bytes 0x0a and 0xff would give 0A:FF.
        fun hex(algorithm: String) = MessageDigest.getInstance(algorithm).digest(signature.toByteArray())
            .joinToString(":") { "%02X".format(it) }
        assertEquals(hex("SHA-1"), MgUtils.getSHA1(app))
        assertEquals(hex("SHA-256"), MgUtils.getSHA256(app))
        val sha1 = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())
        // The key hash is the same SHA-1 digest in Base64 with DEFAULT flags, which end the text
        // with a newline.
        assertEquals(Base64.encodeToString(sha1, Base64.DEFAULT), MgUtils.getKeyHash(app))
    }

    @Test
    fun storePageAndMail() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MgUtils.openMarketDetailPage(activity)
        // The store page opens as a market details URI for this package, pinned to the
        // com.android.vending package.
        val market = shadowOf(activity).nextStartedActivity
        assertEquals("market://details?id=${app.packageName}", market.dataString)
        assertEquals("com.android.vending", market.`package`)

        MgUtils.mailto(activity, "", "subject", "text")
        // An empty address starts no activity at all.
        assertNull(shadowOf(activity).nextStartedActivity)
        MgUtils.mailto(activity, "help@example.com", "subject", "text")
        assertEquals("mailto:help@example.com", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun mainProcess() {
        val main = ProcessUtil.getMainProcessName(app)
        assertEquals(app.packageName, main)
        val activityManager = app.getSystemService(ActivityManager::class.java)
        // Replaces the process list with a single entry for this pid under the given name, so
        // isMainProcess sees the current process under that name.
        fun runAs(name: String) = shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            pid = Process.myPid()
            processName = name
        }))
        runAs("$main:push")
        // A name carrying a suffix such as :push counts as a different process from the main one.
        assertFalse(ProcessUtil.isMainProcess(app, main))
        runAs(main)
        assertTrue(ProcessUtil.isMainProcess(app, main))
    }
}
