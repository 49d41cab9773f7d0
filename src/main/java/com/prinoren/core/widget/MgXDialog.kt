/*
 * Keeps one message dialog for FragmentActivity pages. Each showDialog first closes the previous
 * one, and returns false over a finishing or destroyed activity.
 */
package com.prinoren.core.widget

import androidx.fragment.app.FragmentActivity

/** The message dialog of the SDK's own pages. */
object MgXDialog {
    private val dialog = SingleDialog()

    fun showDialog(activity: FragmentActivity, msg: String, btnA: String, actionA: () -> Unit, btnB: String, actionB: () -> Unit): Boolean =
        dialog.showMessage(activity, msg, btnA, actionA, btnB, actionB)

    fun isShowing(): Boolean = dialog.isShowing()

    fun hideDialog() = dialog.hide()
}
