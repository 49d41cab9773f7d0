/*
 * Request body for a heartbeat: account id and its token.
 */
package com.prinoren.task.bean.request

class HeartbeatData(val platformUId: String?, val authToken: String?)
