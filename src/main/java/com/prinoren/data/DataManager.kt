/*
 * Keeps the ids set at login and at role choice, and reports each tracked event to the event
 * endpoint with those ids and the device id. Reporting runs in the background and nobody waits for
 * it; a failure is only logged.
 */
package com.prinoren.data

import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.task.bean.request.EventData
import com.prinoren.task.bean.response.OpResult
import com.prinoren.task.constant.TaskConfig

/** Keeps the login and role ids and reports events with them to the server. */
object DataManager {
    /**
     * These stay 0 and null until setLoginInfo and setRoleInfo are called, and events sent before
     * then carry those values.
     */
    private var platformId = 0
    private var platformUId: String? = null
    private var serverId: String? = null
    private var roleId: String? = null

    @JvmStatic
    fun getInstance() = this

    fun setLoginInfo(platformId: Int, platformUId: String?) {
        this.platformId = platformId
        this.platformUId = platformUId
    }

    fun setRoleInfo(serverId: String?, roleId: String?) {
        this.serverId = serverId
        this.roleId = roleId
    }

    fun sensorsTrack(eventId: String, properties: Map<String, String>) {
        // The ids are copied into EventData now, on the caller's thread, so a later setRoleInfo
        // does not change an event that is already queued.
        val eventData = EventData(eventId, properties, platformId, platformUId, serverId, roleId, BasicInfo.instance.deviceId)
        RunnableHandler.runWithCoroutine(block = {
            val result = OkHttpUtil.instance.postJsonData(
                TaskConfig.buildAdvancedApiUrl("/sdk/DataReport/event"), eventData, OpResult::class.java
            )
            if (result?.res?.isSuccess != true) MgLog.d("event $eventId not reported: ${result?.res?.msg}")
        })
    }
}
