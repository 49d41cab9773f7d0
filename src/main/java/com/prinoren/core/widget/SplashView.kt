/*
 * Shows a full-screen launch image over an activity's decor view and fades it out once the game
 * reports ready or a time limit passes. A single view and all timing state live in the companion,
 * so only one splash exists at a time. The entry point adds the view, counts the frames of the
 * launch drawable and starts a 25 ms tick loop. Each tick either advances the drawable level to
 * step through the frames or closes the splash. Closing fades the view, removes it and fires the
 * finish listener once, then clears it.
 */
package com.prinoren.core.widget

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import kotlin.jvm.JvmStatic

class SplashView(context: Context) : AppCompatImageView(context) {
    init {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        // The hardware layer with an anti-aliased, bitmap-filtering paint keeps the scaled launch
        // image smooth and makes the alpha fade cheap.
        setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        scaleType = ImageView.ScaleType.FIT_XY
    }
    /**
     * Called once when the splash has been removed, or at once if the game was already ready
     * before showing.
     */
    interface SplashFinishListener {
        fun onFinish()
    }

    /**
     * Clears the image of the companion's current view before detaching this view from whatever
     * ViewGroup holds it.
     */
    private fun removeFromParent() {
        splashView!!.setImageDrawable(null)
        val parent = parent
        if (null != parent) {
            val parentGroup = parent as ViewGroup
            parentGroup.removeView(this)
        }
    }

    companion object {
        private var splashView: SplashView? = null
        private var splashFinishListener: SplashFinishListener? = null
        /**
         * Lets the tick loop close the splash once the minimum display time has passed; if it is
         * called before showing, no splash is created at all.
         */
        fun onGameReady() {
            gameReady = true
            MgLog.d("游戏加载完成")
        }

        private var gameReady = false
        /**
         * Hard cap in ms after which the splash closes even if the game is not ready.
         */
        private var timeLimit = 10000
        /**
         * Minimum display time in ms, 1600 per frame.
         */
        private var miniTime = 0
        /**
         * Elapsed ms, raised by 25 on each tick.
         */
        private var curTime = 0
        @JvmStatic
        fun showSplashView(activity: Activity, splashFinishListener: SplashFinishListener?) {
            this.splashFinishListener = splashFinishListener
            val decorView = activity.window.decorView as ViewGroup
            show(decorView, activity)
        }

        /**
         * A second call while a splash is already showing does nothing, so the loop is never
         * started twice.
         */
        private fun show(viewGroup: ViewGroup, context: Context) {
            if (null == splashView) {
                curTime = 0
                // Because the splash view is still null here, closeSplash calls the listener right
                // away without any fade.
                if (gameReady) {
                    miniTime = 0
                    timeLimit = 0
                    closeSplash()
                    return
                }
                splashView = SplashView(context)
                splashView!!.setBackgroundResource(ResourceUtil.findDrawableIdByName("launch_screens"))
                viewGroup.addView(splashView)
                // Falls back to a single frame when the background is not a DrawableContainer or
                // the cast fails.
                var count = 1
                try {
                    // Number of frames in the launch screen level-list, 1 when it is not a container
                    count =
                        (splashView?.background?.constantState as DrawableContainer.DrawableContainerState?)?.childCount ?: 1
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    count = 1
                }
                if (count > 1) {
                    miniTime = (count * 1600)
                    // With 4 frames, miniTime is 6400 and the cap is raised from 10000 only if
                    // miniTime exceeds it, so every frame gets its 1600 ms before a forced close.
                    timeLimit = (if (miniTime > timeLimit) miniTime else timeLimit)
                } else {
                    miniTime = 1600
                    timeLimit = 10000
                }
                tick(count)
            }
        }

        private fun tick(count: Int) {
            RunnableHandler.postDelayed({
                curTime += 25
                val shownLevel = splashView?.tag ?: 0
                // Closes either after the minimum time with the game ready, or at the cap
                // regardless of readiness.
                if (curTime >= miniTime && gameReady || curTime >= timeLimit) {
                    closeSplash()
                } else {
                    // With count 3 and miniTime 4800, each frame lasts 1600 ms, so curTime 1625
                    // gives level 2 and curTime 4800 gives level 4.
                    val level = (curTime / (miniTime / count)) + 1
                    // The view's tag holds the level last applied, so the drawable is touched only
                    // when the level changes; levels past count are ignored while waiting for the
                    // game after the last frame.
                    if ((shownLevel !is Int || level != shownLevel) && level <= count) {
                        splashView?.tag = level
                        splashView?.background?.level = level
                        // Any animated vectors inside the newly selected layered frame are started
                        // so the frame plays its animation.
                        val frame = splashView?.background?.current
                        if (frame is LayerDrawable) {
                            val layerCount = frame.numberOfLayers
                            for (i in 0 until layerCount) {
                                val childDrawable = frame.getDrawable(i)
                                if (childDrawable is AnimatedVectorDrawable) {
                                    childDrawable.start()
                                }
                            }
                        }
                    }
                    // Schedules the next tick only when not closing, which ends the loop.
                    tick(count)
                }
            }, 25)
        }

        private fun closeSplash() {
            MgLog.d(
                "闪屏关闭了, miniTime:" + miniTime + " timeLimit:" + timeLimit
                        + " curTime:" + curTime + " gameReady:" + gameReady
            )
            // When no splash was created, the listener is called at once and cleared.
            if (null != splashView) {
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.interpolator = LinearInterpolator()
                animator.duration = 200
                animator.addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    if (null != splashView) {
                        if (value < 1) {
                            splashView!!.alpha = 1 - value
                        } else {
                            // The update at value 1 ends the fade; the removal is then posted 50
                            // ms later and the listener fires after the view is detached.
                            animation.cancel()
                            splashView!!.alpha = 0f
                            RunnableHandler.postDelayed({
                                if (null != splashView) {
                                    splashView!!.removeFromParent()
                                    splashView = null
                                }
                                if (null != splashFinishListener) {
                                    splashFinishListener!!.onFinish()
                                    splashFinishListener = null
                                }
                            }, 50)
                        }
                    } else {
                        animation.cancel()
                    }
                }
                animator.start()
            } else if (null != splashFinishListener) {
                splashFinishListener!!.onFinish()
                splashFinishListener = null
            }
        }
    }
}
