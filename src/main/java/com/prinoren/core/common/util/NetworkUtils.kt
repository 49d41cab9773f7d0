package com.prinoren.core.common.util

import android.app.Activity
import android.content.Intent
import android.provider.Settings

object NetworkUtils {
    /** Opens the Wi-Fi settings, or the settings home where they can't be opened. */
    fun toWifiSettings(activity: Activity) {
        try {
            activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        } catch (e: Exception) {
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }
}
