/*
 * Sends a heartbeat to the advanced API on a fixed schedule, but only while the app is in the
 * foreground and a login result is present. startHeartbeat takes the interval from the server
 * config, in seconds, and turns it into a timer schedule. On each tick a coroutine posts the
 * platform UID and auth token. Only one schedule is kept at a time, because each new start cancels
 * the timer stored before.
 */
package com.prinoren.task

import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.CountDown
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.task.bean.request.HeartbeatData
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.OpResult
import com.prinoren.task.constant.TaskConfig

import java.util.Timer

internal object HeartbeatPresenter {
    /** 心跳定时器句柄 */
    private var timer: Timer? = null

    /**
     * 启动心跳，心跳周期由服务器配置决定
     */
    fun startHeartbeat() {
        val reqInitResult = CommonDataDepot.getConfigLiveData().value
        // A missing config, or an interval of zero or less, schedules nothing and leaves any
        // running timer alone.
        if (null != reqInitResult && reqInitResult.heartbeatInterval > 0) {
            // For example, a heartbeatInterval of 30 gives a 30000 ms period, and the first beat
            // goes out after the default 1000 ms delay.
            postHeartbeatData(period = reqInitResult.heartbeatInterval * 1000L)
        }
    }

    /**
     * 取消心跳
     */
    fun cancelHeartbeat() {
        CountDown.cancel(timer)
        timer = null
    }

    /**
     * 开启定时发送心跳数据
     * @param delay 第一次发送心跳时的延时。单位毫秒，默认1000毫秒
     * @param period 心跳时间间隔。单位毫秒，默认30000毫秒
     */
    private fun postHeartbeatData(delay: Long = 1000, period: Long = 30000) {
        // Cancelling first means repeated starts never leave an older timer firing alongside the
        // new one.
        cancelHeartbeat()
        timer = Timer()
        CountDown.startCount(timer!!, delay, period) { _ ->
            if (!ContextUtil.isAppOnForeground()) {
                // A background tick skips only this send; the timer keeps running, so sending
                // resumes once the app is back in the foreground.
                MgLog.d("App在后台，不发送心跳")
                return@startCount
            }
            CommonDataDepot.getLoginResultLiveData().value?.let {
                // The result callback is empty, so a failed heartbeat is not retried; the next
                // tick simply sends again.
                RunnableHandler.runWithCoroutine(onStart = {}, task = {
                    postHeartbeatData(HeartbeatData(it.getPlatformUId(), it.getAuthToken()))
                }, resultCallback = {})
            }
        }
    }

    /**
     * 发送心跳出去
     * @param heartbeatData 心跳请求信息
     * @return 以服务器响应对象[OpResult] 为准
     */
    private suspend fun postHeartbeatData(heartbeatData: HeartbeatData): OpResult {
        // A null response is mapped to a FAIL_NORESPONE result, so callers always get an OpResult.
        return OkHttpUtil.instance.postJsonData(
            TaskConfig.buildAdvancedApiUrl("/sdk/User/onlinePop"),
            heartbeatData,
            OpResult::class.java
        ) ?: OpResult(
            res = BaseResult(
                CommonStatusCode.FAIL_NORESPONE.code,
                CommonStatusCode.FAIL_NORESPONE.des
            )
        )
    }
}
