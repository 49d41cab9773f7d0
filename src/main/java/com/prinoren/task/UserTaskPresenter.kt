package com.prinoren.task

import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.task.bean.request.AccountData
import com.prinoren.task.bean.request.AreaData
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

    // --- the login pages' account calls ---

    /** Signs in with an email and its password. */
    suspend fun ptLogin(email: String, pwd: String): LoginResult =
        login("/sdk/User/ptLogin", AccountData(email = email, pwd = pwd))

    /** A new account for an email and a password. */
    suspend fun ptRegister(email: String, pwd: String): OpResult =
        op("/sdk/User/ptRegister", AccountData(email = email, pwd = pwd))

    /** Has the server send a verification code to the email's account. */
    suspend fun sendCode(email: String): OpResult = op("/sdk/User/sendCode", AccountData(email = email))

    /** A new password for the email's account, with the code that was sent. */
    suspend fun resetPwd(email: String, code: String, pwd: String): OpResult =
        op("/sdk/User/resetPwd", AccountData(email = email, code = code, pwd = pwd))

    /** Binds an email and a password to the signed-in account. */
    suspend fun bindEmail(authToken: String?, email: String, pwd: String): OpResult =
        op("/sdk/User/bindEmail", AccountData(authToken = authToken, email = email, pwd = pwd))

    /** Signs in the account of a third-party platform's user, with the token the platform gave. */
    suspend fun thirdLogin(platformId: Int, thirdUId: String?, thirdToken: String?): LoginResult =
        login("/sdk/User/thirdLogin", AccountData(platformId = platformId, thirdUId = thirdUId, thirdToken = thirdToken))

    /** Signs the stored account in again with its platform token. */
    suspend fun tokenLogin(platformUId: String, platformToken: String): LoginResult =
        login("/sdk/User/tokenLogin", AccountData(platformUId = platformUId, platformToken = platformToken))

    private suspend fun login(path: String, data: AccountData): LoginResult =
        OkHttpUtil.instance.postJsonData(TaskConfig.buildBaseApiUrl(path), data, LoginResult::class.java)
            ?: LoginResult(noResponse())

    private suspend fun op(path: String, data: AccountData): OpResult =
        OkHttpUtil.instance.postJsonData(TaskConfig.buildBaseApiUrl(path), data, OpResult::class.java)
            ?: OpResult(noResponse())

    // ---- the account pages' calls: change password, bind phone, cancel-account state ----

    /** A new password for the signed-in account, given its current one. */
    suspend fun changePwd(authToken: String?, oldPwd: String, newPwd: String): OpResult =
        op("/sdk/User/changePwd", AccountData(authToken = authToken, pwd = oldPwd, newPwd = newPwd))

    /** phone: the dial code, a space and the number, as the account lines show it. */
    suspend fun bindPhone(authToken: String?, phone: String): OpResult =
        op("/sdk/User/bindPhone", AccountData(authToken = authToken, phone = phone))

    /** Puts the account into cancellation (cancel true) or takes it out; the next login reports it. */
    suspend fun cancelUser(authToken: String?, cancel: Boolean): OpResult =
        op("/sdk/User/cancelUser", AccountData(authToken = authToken, cancel = cancel))
}
