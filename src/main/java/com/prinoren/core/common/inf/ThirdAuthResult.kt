package com.prinoren.core.common.inf

import com.prinoren.core.common.constant.CommonStatusCode

/** What a third-party sign-in gave: its status, and on success the account's id and token there. */
data class ThirdAuthResult(
    val statusCode: Int = CommonStatusCode.SUCCESS.code,
    val statusDes: String = CommonStatusCode.SUCCESS.des,
    val thirdUId: String? = null,
    val thirdToken: String? = null
)
