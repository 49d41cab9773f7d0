package com.prinoren.task

import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.task.bean.request.AreaData
import com.prinoren.task.bean.request.GuestLoginData
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.GetAreaResult
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.constant.TaskConfig

/** Account calls to the server. A missing answer comes back as FAIL_NORESPONE. */
internal object UserTaskPresenter {
    /** Signs in with the device's guest account. */
    suspend fun guestLogin(): LoginResult = OkHttpUtil.instance.postJsonData(
        TaskConfig.buildBaseApiUrl("/sdk/User/guestLogin"),
        GuestLoginData(BasicInfo.instance.deviceId),
        LoginResult::class.java
    ) ?: LoginResult(noResponse())

    /** The phone areas, named in the client's language. */
    suspend fun getArea(authToken: String?): GetAreaResult = OkHttpUtil.instance.postJsonData(
        TaskConfig.buildBaseApiUrl("/sdk/User/getArea"),
        AreaData(authToken, BasicInfo.instance.language, BasicInfo.instance.regions),
        GetAreaResult::class.java
    ) ?: GetAreaResult(noResponse())

    fun noResponse() = BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des)
}
