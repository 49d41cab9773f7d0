/*
 * Shows and removes the SDK's floating ball over the game activity, in FloatingWindowManager's
 * default window (tag null). A touch listener tells drags from taps. Movement past the system
 * touch slop moves the window by the finger's travel, and a release without a drag is turned into
 * a click, which opens the float page.
 */
package com.prinoren.ui.widget.floatview

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.widget.floatview.core.FloatingWindowManager
import kotlin.math.abs

/** The floating ball over the game activity: it can be dragged, and a tap opens the float center. */
object FloatManager {

    @JvmStatic
    fun show() {
        if (!ContextUtil.isGameActivityInitialized) return
        val activity = ContextUtil.gameActivity
        // Returns early when the default window already belongs to this activity; a window on any
        // other activity is replaced inside FloatingWindowManager.show.
        if (FloatingWindowManager.getHelper(null)?.frameLayout?.context === activity) return
        val ball = ImageView(activity)
        ball.setImageResource(R.drawable.sdkui_float_ball)
        ball.setOnClickListener { SdkUiPresenter.getInstance().openSdkUi("TAG_PAGE_FLOAT") }
        val helper = FloatingWindowManager.show(activity, null, ball)
        val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
        ball.setOnTouchListener(object : View.OnTouchListener {
            var lastX = 0f
            var lastY = 0f
            var dragging = false

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = event.rawX
                        lastY = event.rawY
                        dragging = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dx = event.rawX - lastX
                        val dy = event.rawY - lastY
                        // Until dragging starts, lastX stays at the down point, so the offset is
                        // measured from there. With a slop of 8, a move to 5 pixels stays a tap,
                        // and a later move to 10 starts the drag and moves the window by 10. After
                        // that, each move drags.
                        if (dragging || abs(dx) > touchSlop || abs(dy) > touchSlop) {
                            dragging = true
                            helper.moveBy(dx.toInt(), dy.toInt())
                            lastX = event.rawX
                            lastY = event.rawY
                        }
                    }
                    // A drag never clicks, so dropping the ball after moving it does not open the
                    // float page.
                    MotionEvent.ACTION_UP -> if (!dragging) v.performClick()
                }
                // Consuming every event means the click listener fires only through performClick
                // on an undragged release.
                return true
            }
        })
    }

    @JvmStatic
    fun dismiss() {
        FloatingWindowManager.dismiss(null)
    }
}
