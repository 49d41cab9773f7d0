/*
 * Shows toasts from any thread: at once on the main thread, otherwise posted to it. Each toast is
 * built with the application context rather than the caller's.
 */
package com.prinoren.core.widget

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.prinoren.core.common.util.RunnableHandler

object MgToast {
    fun showLongTimeToast(ctx: Context, msg: String) = show(ctx, msg, Toast.LENGTH_LONG)

    fun showShortTimeToast(activity: Activity, msg: String) = show(activity, msg, Toast.LENGTH_SHORT)

    private fun show(ctx: Context, msg: String, duration: Int) {
        RunnableHandler.runOnUiThread { Toast.makeText(ctx.applicationContext, msg, duration).show() }
    }
}
