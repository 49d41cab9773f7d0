package com.prinoren.core.widget

import android.app.Activity

/** The SDK's message dialog over the game's activity. */
object MgDialog {
    private val dialog = SingleDialog()

    /** Whether it showed (not over a finishing activity). */
    fun showDialog(activity: Activity, msg: String, btnA: String, actionA: () -> Unit, btnB: String, actionB: () -> Unit): Boolean =
        dialog.showMessage(activity, msg, btnA, actionA, btnB, actionB)

    fun hideDialog() = dialog.hide()
}
