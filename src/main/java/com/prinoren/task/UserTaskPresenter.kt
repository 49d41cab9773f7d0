package com.prinoren.task

import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.task.bean.request.AreaData
import com.prinoren.task.bean.request.BindPhoneData
import com.prinoren.task.bean.request.CancelUserData
import com.prinoren.task.bean.request.ChangePwdData
import com.prinoren.task.bean.request.GuestLoginData
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.GetAreaResult
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.bean.response.OpResult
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

    // ---- the account pages' calls: change password, bind phone, cancel-account state ----

    suspend fun changePwd(authToken: String?, oldPwd: String, newPwd: String): OpResult = OkHttpUtil.instance.postJsonData(
        TaskConfig.buildBaseApiUrl("/sdk/User/changePwd"), ChangePwdData(authToken, oldPwd, newPwd), OpResult::class.java
    ) ?: OpResult(noResponse())

    /** phone: the dial code, a space and the number, as the account lines show it. */
    suspend fun bindPhone(authToken: String?, phone: String): OpResult = OkHttpUtil.instance.postJsonData(
        TaskConfig.buildBaseApiUrl("/sdk/User/bindPhone"), BindPhoneData(authToken, phone), OpResult::class.java
    ) ?: OpResult(noResponse())

    /** Puts the account into cancellation (cancel true) or takes it out; the next login reports it. */
    suspend fun cancelUser(authToken: String?, cancel: Boolean): OpResult = OkHttpUtil.instance.postJsonData(
        TaskConfig.buildBaseApiUrl("/sdk/User/cancelUser"), CancelUserData(authToken, cancel), OpResult::class.java
    ) ?: OpResult(noResponse())
}
