package com.prinoren.core.widget

import androidx.fragment.app.FragmentActivity

/** The loading dialog of the SDK's own pages. */
object MgXLoading {
    private val dialog = SingleDialog()

    fun showLoading(activity: FragmentActivity) {
        dialog.showLoading(activity)
    }

    fun isShowing(): Boolean = dialog.isShowing()

    fun hideLoading() = dialog.hide()
}
