/*
 * Lets an EditText inside a floating window take keyboard input by changing whether that window
 * can be focused. initInputMethod makes a touch-down on the EditText call openInputMethod.
 * openInputMethod makes the window focusable and then asks for the soft keyboard.
 * closedInputMethod makes the window non-focusable again. Both find the window through
 * FloatingWindowManager by tag; if no helper is found, the flags stay as they were.
 */
package com.prinoren.ui.widget.floatview.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.prinoren.ui.widget.floatview.core.FloatingWindowManager

object InputMethodUtils {

    internal fun initInputMethod(editText: EditText, tag: String? = null) {
        editText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                openInputMethod(editText, tag)
            }
            // Returning false leaves the touch to the EditText, so it still takes focus and places
            // the cursor.
            false
        }
    }

    @JvmStatic
    @JvmName("openInputMethod")
    @JvmOverloads
    fun openInputMethod(editText: EditText, tag: String? = null) {
        FloatingWindowManager.getHelper(tag)?.also {
            // This assignment replaces every earlier flag, which drops FLAG_NOT_FOCUSABLE so the
            // window can receive key input.
            it.params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            it.windowManager.updateViewLayout(it.frameLayout, it.params)
        }

        // The keyboard request is posted to the main thread 100 ms after the layout update above
        // was requested.
        Handler(Looper.getMainLooper()).postDelayed({
            val inputMethodManager =
                editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.showSoftInput(
                editText,
                0
            )
        }, 100)
    }

    /**
     * Returns null when no helper exists for the tag, otherwise Unit after restoring
     * FLAG_NOT_FOCUSABLE.
     */
    @JvmStatic
    @JvmName("closedInputMethod")
    @JvmOverloads
    fun closedInputMethod(tag: String? = null): Unit? =
        FloatingWindowManager.getHelper(tag)?.let {
            it.params.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            it.windowManager.updateViewLayout(it.frameLayout, it.params)
        }

}
