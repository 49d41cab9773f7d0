/*
 * Writes debug log lines under one fixed tag, each only when DebugUtils reports logging enabled,
 * and prefixes every message with the thread id and the calling class, method and line. Each
 * public method checks the flag itself and then passes its text through buildMessage, which reads
 * the current stack to find the caller.
 */
package com.prinoren.core.common.util

import android.text.TextUtils
import android.util.Log
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * 打印Log日志
 */
object MgLog {
    const val TAG = "MgLog"

    @JvmStatic
    fun v(msg: String) {
        // The flag is read again on every call, so switching it takes effect at once;
        // getInstance() must not return null here.
        if (DebugUtils.getInstance()!!.isEnableLog) {
            Log.v(TAG, buildMessage(msg))
        }
    }

    @JvmStatic
    fun d(msg: String) {
        if (DebugUtils.getInstance()!!.isEnableLog) {
            Log.d(TAG, buildMessage(msg))
        }
    }

    @JvmStatic
    fun e(msg: String) {
        if (DebugUtils.getInstance()!!.isEnableLog) {
            Log.e(TAG, buildMessage(msg))
        }
    }

    @JvmStatic
    fun e(tr: Throwable?, msg: String) {
        if (DebugUtils.getInstance()!!.isEnableLog) {
            Log.e(TAG, buildMessage(msg), tr)
        }
    }

    /**
     * 打印Key-Value类型的数据
     */
    @JvmStatic
    fun p(key: String, value: String) {
        if (DebugUtils.getInstance()!!.isEnableLog) {
            // Logs at debug level as "key=value", so p("uid", "7") ends with "---> uid=7".
            Log.d(TAG, "" + buildMessage("$key=$value"))
        }
    }

    private fun buildMessage(msg: String): String {
        var msg = msg
        if (TextUtils.isEmpty(msg)) {
            // An empty message is printed as the text "null".
            msg = "null"
        }
        val stackTrace = Throwable().fillInStackTrace().stackTrace

        var caller = "<unknown>"
        // 跳过 buildMessage 及日志方法本身的栈帧
        for (i in 2 until stackTrace.size) {
            val element = stackTrace[i]
            if (element::class.java == MgLog::class.java) continue
            val className = element.className
            val simpleClassName = className.substring(className.lastIndexOf('.') + 1)
            // Keeps only the text after the last '$', so "a.b.Outer$Inner" becomes "Inner".
            // caller stays "<unknown>" when the trace has fewer than three frames.
            simpleClassName.substring(simpleClassName.lastIndexOf('$') + 1).run {
                caller = "$this.${element.methodName}:${element.lineNumber}"
            }
            break
        }

        try {
            // Produces, for example, "[2] <MainActivity.onCreate:42>: ---> started" for thread id
            // 2.
            return String.format(
                Locale.US,
                "[%s] <%s>: %s",
                Thread.currentThread().id.toString(),
                caller,
                "---> $msg"
            )
        } catch (e: Exception) {
            // A formatting error is printed and logged instead of thrown, and the caller then logs
            // an empty line.
            e.printStackTrace()
            Log.e(TAG, "" + e.message)
        }
        return ""
    }
}
