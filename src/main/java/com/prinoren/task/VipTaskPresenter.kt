/*
 * Both calls follow one path: roleData reads the current login and role from CommonDataDepot's
 * LiveData, posts them as JSON to a VIP endpoint under the base API address, and wraps a failure
 * status in the call's own result type.
 */
package com.prinoren.task

import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.task.bean.request.RoleData
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.GetGiftResult
import com.prinoren.task.bean.response.VipPointResult
import com.prinoren.task.constant.TaskConfig

/**
 * VIP calls for the signed-in account's current role. Without a login or a role they answer
 * FAIL_NOTLOGGED without asking the server; a missing answer comes back as FAIL_NORESPONE.
 */
internal object VipTaskPresenter {
    suspend fun getVipPoint(): VipPointResult {
        val roleData = roleData() ?: return VipPointResult(notLogged())
        return OkHttpUtil.instance.postJsonData(
            TaskConfig.buildBaseApiUrl("/sdk/Vip/getVipPoint"), roleData, VipPointResult::class.java
        ) ?: VipPointResult(UserTaskPresenter.noResponse())
    }

    suspend fun getGift(): GetGiftResult {
        val roleData = roleData() ?: return GetGiftResult(notLogged())
        return OkHttpUtil.instance.postJsonData(
            TaskConfig.buildBaseApiUrl("/sdk/Vip/getGift"), roleData, GetGiftResult::class.java
        ) ?: GetGiftResult(UserTaskPresenter.noResponse())
    }

    /**
     * Needs both LiveData values set. If either is null the result is null, and each caller turns
     * that into a not-logged result.
     */
    private fun roleData(): RoleData? {
        val loginResult = CommonDataDepot.loginResultLiveData.value ?: return null
        val roleInfo = CommonDataDepot.roleInfoLiveData.value ?: return null
        // The account ids come from the login result, while the server and role ids come from the
        // role info.
        return RoleData(loginResult.platformUId, loginResult.authToken, roleInfo.serverId, roleInfo.roleId)
    }

    /**
     * Built fresh for each call from the shared status constant's code and description.
     */
    private fun notLogged() = BaseResult(CommonStatusCode.FAIL_NOTLOGGED.code, CommonStatusCode.FAIL_NOTLOGGED.des)
}
