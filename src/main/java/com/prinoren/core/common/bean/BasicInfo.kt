package com.prinoren.core.common.bean

import android.os.Build
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgUtils
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.ui.R
import java.util.Locale

/** Facts about the device, the app and its channel, and the ids that other parts of the SDK store. */
class BasicInfo private constructor() {
    private val context get() = ContextUtil.applicationContext

    val gameId: Int by lazy { context.resources.getInteger(R.integer.mgGameId) }
    val channelId: Int by lazy { context.resources.getInteger(R.integer.mgChannelId) }
    val channelIdSecond: Int by lazy { context.resources.getInteger(R.integer.mgChannelIdSecond) }
    val sdkVersion = "3.0.26"
    val terminal = "android"
    val osVersion: String? = Build.VERSION.RELEASE
    val manufacturer: String? = Build.MANUFACTURER
    val model: String? = Build.MODEL
    val packageName: String? by lazy { context.packageName }
    val versionName: String? by lazy {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }
    val uniqueId: String? by lazy { MgUtils.getAndroidID(context) }

    /** The language and the region of the device's locale, e.g. "en" and "US". */
    val language: String
        get() = Locale.getDefault().language
    val regions: String
        get() = Locale.getDefault().country

    /** Stored by the Adjust presenter as Adjust hands it out. */
    val adjustAdId: String?
        get() = SharedPreferencesUtils.getString("MgAdjustId", "")

    /** Kept encoded under "adDeviceId" once made. */
    var deviceId: String? = null
        get() {
            if (field.isNullOrBlank()) {
                field = Base64Coder.decodeAndUnCompress(SharedPreferencesUtils.getString("adDeviceId"), true)
            }
            return field
        }

    var fcmDeviceToken: String? = null

    /** The server's word for the player's continent, once init has given one. */
    var continent: String? = null

    companion object {
        @JvmField
        val instance = BasicInfo()

        @JvmStatic
        fun getInstance(): BasicInfo = instance
    }
}
