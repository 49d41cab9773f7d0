package com.prinoren.task.inf

import android.os.Handler
import android.os.Looper
import com.prinoren.task.bean.response.LoginResult

/**
 * Real-name checks after login. No real-name module ships, so a login goes on as a real-name page
 * would answer: later, on the main thread's queue, after the login result already posted there.
 */
interface ISdkRealnamePresenter {
    companion object {
        fun realName(loginResult: LoginResult, callback: () -> Unit) {
            Handler(Looper.getMainLooper()).post(callback)
        }
    }
}
