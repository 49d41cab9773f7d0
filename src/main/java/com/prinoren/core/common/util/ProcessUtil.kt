/*
 * Finds the app's main process name and the name of the process now running, and compares them to
 * decide whether the caller is in the main process.
 */
package com.prinoren.core.common.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.text.TextUtils

object ProcessUtil {

    /**
     * 获取主进程包名
     *
     * @param context
     * @return
     */
    fun getMainProcessName(context: Context?): String {
        // Reads the configured process name, falls back to the package name when that is blank,
        // and returns "" for a null context.
        if (context == null) {
            return ""
        }
        var processName = ""
        try {
            processName = context.applicationContext.applicationInfo.processName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (processName.isNullOrBlank()) {
                processName = context.packageName
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return processName
    }

    fun getCurrentProcessName(context: Context): String? {
        try {
            val pid = Process.myPid()
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            // Matches this process by pid; null results when the list is null, has no match or the
            // lookup throws.
            manager.runningAppProcesses?.forEach {
                if (it != null && it.pid == pid) {
                    return it.processName
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun isMainProcess(context: Context, mainProcessName: String?): Boolean {
        // An empty expected name or an unknown current name counts as the main process, so the
        // answer is true whenever the check cannot be made.
        if (TextUtils.isEmpty(mainProcessName)) {
            return true
        }
        val appContext = context.applicationContext
        val processName = getCurrentProcessName(appContext)
        return TextUtils.isEmpty(processName) || mainProcessName == processName
    }
}
