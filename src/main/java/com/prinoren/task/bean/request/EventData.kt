package com.prinoren.task.bean.request

/** A reported event with the ids of who did it. */
class EventData(
    val eventId: String,
    val properties: Map<String, String>,
    val platformId: Int,
    val platformUId: String?,
    val serverId: String?,
    val roleId: String?,
    val deviceId: String?
)
