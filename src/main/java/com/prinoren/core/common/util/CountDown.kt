package com.prinoren.core.common.util

import java.util.Timer
import java.util.TimerTask

/** Repeating ticks on a Timer's thread. */
object CountDown {
    fun cancel(timer: Timer?) {
        timer?.cancel()
    }

    /** tick runs after delay, then every period ms, until the timer or the task it gets is cancelled. */
    fun startCount(timer: Timer, delay: Long, period: Long, tick: (TimerTask) -> Unit) {
        timer.schedule(object : TimerTask() {
            override fun run() {
                try {
                    tick(this)
                } catch (e: Exception) {
                    MgLog.e(e, "CountDown tick failed")
                }
            }
        }, delay, period)
    }
}
