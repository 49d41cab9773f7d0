package com.prinoren.task.inf

import com.prinoren.task.bean.response.LoginResult

/** Real-name checks after login. No real-name module ships, so a login goes on at once. */
interface ISdkRealnamePresenter {
    companion object {
        fun realName(loginResult: LoginResult, callback: () -> Unit) {
            callback()
        }
    }
}
