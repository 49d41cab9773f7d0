/*
 * Groups unrelated app helpers: reading manifest meta-data, trimming strings, opening the Play
 * Store or a mail app, checking Play services, handing out request codes, hashing the app's
 * signing certificate, and testing a region code against a fixed list. The only shared state is
 * three atomic counters that hand out increasing request codes. Many helpers catch exceptions and
 * then return a fixed fallback such as true, -1 or an empty string.
 */
package com.prinoren.core.common.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.content.Intent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.prinoren.core.widget.MgToast
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic

object MgUtils {

    /**
     * getAndIncrement is atomic, so concurrent callers each get a distinct code, starting at
     * 15000.
     */
    private val activityRequestCode = AtomicInteger(15000)
    /**
     * Bind codes come from their own counter, starting at 16000.
     */
    private val activityBindCode = AtomicInteger(16000)

    /**
     * Permission codes use their own counter but also start at 15000, so the first permission code
     * equals the first activity code.
     */
    private val permissionRequestCode = AtomicInteger(15000)

    private const val PACKAGENAME_GOOGLE_PLAY = "com.android.vending"
    private const val PACKAGENAME_ANDROID_GMS = "com.google.android.gms"

    /**
     * Returns true when the key is null or empty, when the manifest has no such boolean, or when
     * the lookup throws, for example when the app has no meta-data bundle.
     */
    fun getBooleanMeTaData(ctx: Context, key: String?): Boolean {
        if (key == null || "" == key) {
            return true
        }
        try {
            val appi =
                ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
            return appi.metaData.getBoolean(key, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Returns -1 when the key is null or empty, when the lookup throws, or when the value is 0;
     * getInt also gives 0 for an absent key, so a missing entry and a stored 0 both give -1.
     */
    fun getIntNoXMeTaData(ctx: Context, key: String?): Int {
        if (key != null && "" != key) {
            try {
                val appi = ctx.packageManager.getApplicationInfo(
                    ctx.packageName,
                    PackageManager.GET_META_DATA
                )
                val value = appi.metaData.getInt(key)
                MgLog.p("MeTaData", value.toString())
                if (value != 0) {
                    return value
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return -1
    }

    /**
     * Removes every whitespace character, inner ones too: " a b " becomes "ab".
     */
    fun gTrim(target: String): String {
        if (TextUtils.isEmpty(target)) {
            return ""
        }
        return target.replace("\\s*".toRegex(), "")
    }

    /**
     * Drops one trailing comma only: "a,b," becomes "a,b" and "a,," becomes "a,"; empty input
     * gives "".
     */
    fun cutLastComma(target: String): String {
        var target = target
        if (TextUtils.isEmpty(target)) {
            return ""
        }
        val ss = target.substring(target.length - 1)
        if ("," == ss) {
            target = target.substring(0, target.length - 1)
        }
        return target
    }

    /**
     * 跳转至google play 商店
     */
    @JvmStatic
    fun openMarketDetailPage(activity: Activity) {
        // A string resource named play_packagename, when present and non-empty, replaces the app's
        // own package as the listing id.
        var packageName: String? =
            ResourceUtil.findStringByName("play_packagename")
        if (TextUtils.isEmpty(packageName)) {
            packageName = activity.packageName
        }
        val uriStr = "market://details?id=$packageName"

        val goToMarket = Intent(Intent.ACTION_VIEW)
        // Tying the intent to the Play Store package makes startActivity throw when that app is
        // missing, which sends control to the web link below.
        goToMarket.setPackage(PACKAGENAME_GOOGLE_PLAY)
        goToMarket.data = Uri.parse(uriStr)
        try {
            //防止存在安装google play的时候也会报错
            activity.startActivity(goToMarket)
        } catch (e: Exception) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }

    }

    /**
     * Class.forName also initializes the class when it is found.
     */
    fun isClazzExist(clazzName: String): Boolean {
        return try {
            Class.forName(clazzName)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun isSupportGoogleServices(context: Context): Boolean {
        try {
            val googleApi = GoogleApiAvailability.getInstance()
            return googleApi.isGooglePlayServicesAvailable(context) ==
                    ConnectionResult.SUCCESS
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when the availability check throws, and that case counts as supported.
        return true
    }

    /**
     * Each read takes the next code, so two reads give two values, e.g. 15000 then 15001.
     */
    @JvmStatic
    val activityRequestCodeByIncrement: Int
        get() = activityRequestCode.getAndIncrement()

    fun getActivityThirdbindCodeByIncrement(): Int {
        return activityBindCode.getAndIncrement()
    }

    fun getPermissionRequestCodeByIncrement(): Int {
        return permissionRequestCode.getAndIncrement()
    }

    /**
     * 获取SHA1值
     * @return SHA1值
     */
    fun getSHA1(context: Context): String {
        try {
            //得到包管理器
            val packageManager = context.packageManager
            // 得到应用的签名 第一步
            val packInfo = packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNATURES
            )
            val signatures = packInfo.signatures
            // 得到签名的第一个 第二步
            val signature = signatures?.get(0)
            // Only the first signing certificate is hashed.
            val digest =
                MessageDigest.getInstance("SHA1").digest(signature?.toByteArray())
            val buffer = StringBuffer()
            for (b in digest) {
                // Masking with 0xFF maps signed bytes to 0..255: byte -1 gives "FF", byte 10 gives
                // "A", padded to "0A".
                val inthex = b.toInt() and 0xFF

                val toHexString = Integer.toHexString(inthex)
                val temp = toHexString.uppercase(Locale.ENGLISH)
                if (temp.length == 1) {
                    buffer.append("0")
                }
                buffer.append(temp).append(":")
            }
            var result = buffer.toString()
            // Removes the colon added after the last byte, giving "0A:FF" instead of "0A:FF:".
            if (result.length > 1) {
                result = result.substring(0, result.length - 1)
            }

            return result
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // Returned when the package or the digest algorithm cannot be found.
        return ""
    }

    /**
     * 获取SHA256值
     * @return SHA256值
     */
    fun getSHA256(context: Context): String {
        try {
            //得到包管理器
            val packageManager = context.packageManager
            // 得到应用的签名 第一步
            val packInfo = packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNATURES
            )
            val signatures = packInfo.signatures
            // 得到签名的第一个 第二步
            val signature = signatures?.get(0)

            // Formatted the same way as getSHA1, so a 32-byte digest gives 32 colon-separated
            // pairs.
            val digest =
                MessageDigest.getInstance("SHA256").digest(signature?.toByteArray())
            val buffer = StringBuffer()
            for (b in digest) {
                val inthex = b.toInt() and 0xFF

                val toHexString = Integer.toHexString(inthex)
                val temp = toHexString.uppercase(Locale.ENGLISH)
                if (temp.length == 1) {
                    buffer.append("0")
                }
                buffer.append(temp).append(":")
            }
            var result = buffer.toString()
            if (result.length > 1) {
                result = result.substring(0, result.length - 1)
            }

            return result
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取签名的KeyHash
     * @return String
     */
    fun getKeyHash(context: Context): String {
        try {
            val info = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNATURES
            )
            val hashKey = StringBuilder()
            // Base64.DEFAULT ends each encoding with a newline, so several signatures come out one
            // hash per line.
            for (signature in info!!.signatures!!) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                hashKey.append(Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
            return hashKey.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any failure, including a null package info or signature array, yields an empty string.
        return ""
    }

    @JvmStatic
    fun mailto(
        activity: Activity,
        mailAdress: String,
        subject: String?,
        content: String?
    ) {
        // An empty address is only logged and no intent is started.
        if (TextUtils.isEmpty(mailAdress)) {
            MgLog.e("收件邮箱地址不能为空")

            return
        }
        try {
            // ACTION_SENDTO with a mailto: URI is handled by mail apps; subject and body are added
            // only when non-empty.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:$mailAdress")
            if (TextUtils.isEmpty(subject).not()) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            if (TextUtils.isEmpty(content).not()) {
                intent.putExtra(Intent.EXTRA_TEXT, content)
            }

            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // startActivity throws when no app handles the intent, and the user then sees this
            // short toast.
            MgToast.showShortTimeToast(
                activity,
                "The Email application could not be found!"
            )
        }
    }

    fun getAndroidID(mContext: Context): String {
        return try {
            // An empty string is returned only when the lookup throws.
            Settings.Secure.getString(
                mContext.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Upper-case two-letter region codes read by isGDPRZONE.
     */
    private val GDPRZONE = arrayOf(
        "AT",
        "BE",
        "BG",
        "HR",
        "CY",
        "CZ",
        "DK",
        "EE",
        "FI",
        "FR",
        "DE",
        "GR",
        "HU",
        "IE",
        "IT",
        "LV",
        "LT",
        "LU",
        "MT",
        "NL",
        "PL",
        "PT",
        "RO",
        "SK",
        "SI",
        "ES",
        "SE",
        "GB",

        "GF",
        "GP",
        "MQ",
        "ME",
        "YT",
        "RE",
        "MF",
        "GI",
        "AX",
        "PM",
        "GL",
        "BL",
        "SX",
        "AW",
        "CW",
        "WF",
        "PF",
        "NC",
        "TF",
        "AI",
        "BM",
        "IO",
        "VG",
        "KY",
        "FK",
        "MS",
        "PN",
        "SH",
        "GS",
        "TC",

        "AD",
        "LI",
        "MC",
        "SM",
        "VA",
        "JE",
        "GG",
        "GI",
        "CH"
    )

    /**
     * Returns false for empty input; otherwise hands the upper-cased code to ArrayUtils.contains,
     * so "fr" is compared as "FR".
     */
    fun isGDPRZONE(zone: String): Boolean {
        if (TextUtils.isEmpty(zone)) {
            return false
        }
        return ArrayUtils.contains(
            GDPRZONE,
            zone.uppercase(Locale.ENGLISH)
        )
    }


}
