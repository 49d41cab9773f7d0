package com.prinoren.task.bean.request

/** A signed-in account's role, for the calls about it (VIP points, gift code). */
class RoleData(val platformUId: String?, val authToken: String?, val serverId: String?, val roleId: String?)
