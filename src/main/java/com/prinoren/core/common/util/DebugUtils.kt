package com.prinoren.core.common.util

import android.content.pm.ApplicationInfo
import android.util.Log

/** Debug mode is a debuggable build; logs are on there, or where the MgLog tag is set loggable. */
class DebugUtils private constructor() {
    fun isDebugMode(): Boolean = try {
        ContextUtil.applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    } catch (e: IllegalStateException) {
        false
    }

    val isEnableLog: Boolean
        get() = isDebugMode() || Log.isLoggable(MgLog.TAG, Log.DEBUG)

    companion object {
        @JvmField
        val instance = DebugUtils()

        @JvmStatic
        fun getInstance(): DebugUtils = instance
    }
}
