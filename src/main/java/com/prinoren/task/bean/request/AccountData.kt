package com.prinoren.task.bean.request

/** The body of the login pages' account calls; each call fills only what it sends. */
class AccountData(
    val email: String? = null,
    val pwd: String? = null,
    val code: String? = null,
    val authToken: String? = null,
    val platformUId: String? = null,
    val platformToken: String? = null,
    val platformId: Int? = null,
    val thirdUId: String? = null,
    val thirdToken: String? = null,
    val newPwd: String? = null,
    val phone: String? = null,
    val cancel: Boolean? = null
)
