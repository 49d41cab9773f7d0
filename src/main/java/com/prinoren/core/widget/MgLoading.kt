package com.prinoren.core.widget

import android.app.Activity

/** The loading dialog over the game's activity. */
object MgLoading {
    private val dialog = SingleDialog()

    fun showLoading(activity: Activity) {
        dialog.showLoading(activity)
    }

    fun hideLoading() = dialog.hide()
}
