package com.prinoren.ui.widget.floatview.core

import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

/**
 * The SDK's floating windows over the game activity, one per tag (null is the default tag).
 * Each is a FrameLayout added to the activity's window manager as an application window.
 */
object FloatingWindowManager {

    private val helpers = HashMap<String?, FloatingWindowHelper>()

    /** Puts content in a new floating window under tag, replacing the tag's old one. */
    fun show(activity: Activity, tag: String?, content: View): FloatingWindowHelper {
        dismiss(tag)
        val helper = FloatingWindowHelper(activity, content)
        helper.windowManager.addView(helper.frameLayout, helper.params)
        helpers[tag] = helper
        return helper
    }

    fun getHelper(tag: String?): FloatingWindowHelper? = helpers[tag]

    fun dismiss(tag: String?) {
        helpers.remove(tag)?.let {
            try {
                it.windowManager.removeViewImmediate(it.frameLayout)
            } catch (e: IllegalArgumentException) {
                // the activity's window is already gone, and the view with it
            }
        }
    }

    class FloatingWindowHelper(activity: Activity, content: View) {
        val windowManager: WindowManager = activity.windowManager
        // not focusable, so the game keeps the keyboard; touches outside pass to the game
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.START or Gravity.TOP }
        val frameLayout = FrameLayout(activity).apply { addView(content) }

        /** Moves the window by dx, dy pixels. */
        fun moveBy(dx: Int, dy: Int) {
            params.x += dx
            params.y += dy
            windowManager.updateViewLayout(frameLayout, params)
        }
    }
}
