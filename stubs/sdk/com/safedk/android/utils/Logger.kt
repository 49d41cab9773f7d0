// Stand-in for SafeDK's Logger (com.safedk.android.utils), the log call that SafeDK's build-time
// instrumentation injects into the app's code. It writes the message to the Android log.
package com.safedk.android.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun d(msg: String) {
        Log.d("SafeDK", msg)
    }
}
