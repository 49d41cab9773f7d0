package com.prinoren.core.widget

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import com.prinoren.core.common.util.MgLog
import com.prinoren.ui.R

/** At most one dialog of a kind at a time: showing one closes the one before. */
internal class SingleDialog {
    private var dialog: Dialog? = null

    fun isShowing(): Boolean = dialog?.isShowing == true

    fun show(activity: Activity, make: () -> Dialog): Boolean {
        hide()
        if (activity.isFinishing || activity.isDestroyed) return false
        return try {
            dialog = make().apply { show() }
            true
        } catch (e: Exception) {
            MgLog.e(e, "dialog not shown: ${e.message}")
            false
        }
    }

    fun hide() {
        try {
            dialog?.takeIf { it.isShowing }?.dismiss()
        } catch (e: Exception) {
            MgLog.e(e, "dialog not dismissed: ${e.message}")
        }
        dialog = null
    }

    /** A message and two buttons, A on the left and B on the right, each closing the dialog. */
    fun showMessage(activity: Activity, msg: String, btnA: String, actionA: () -> Unit, btnB: String, actionB: () -> Unit) =
        show(activity) {
            AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
                .setNegativeButton(btnA) { _, _ -> actionA() }
                .setPositiveButton(btnB) { _, _ -> actionB() }
                .create()
        }

    @Suppress("DEPRECATION")
    fun showLoading(activity: Activity) = show(activity) {
        ProgressDialog(activity).apply {
            setMessage(activity.getString(R.string.mg_loading))
            isIndeterminate = true
            setCancelable(false)
        }
    }
}
