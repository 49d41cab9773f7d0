package com.prinoren.task

import androidx.lifecycle.MutableLiveData
import com.prinoren.task.bean.RoleInfo
import com.prinoren.task.bean.response.GetAreaResult
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.bean.response.ReqInitResult
import com.prinoren.task.bean.response.SdkConfig

/**
 * What the SDK knows of the server and the game, shared as LiveData. The login and the role outlive
 * the process, so that purchases kept locally can be verified for them after a restart; the init
 * config and the SDK config come again with every init.
 */
object CommonDataDepot {
    @JvmField
    val loginResultLiveData: MutableLiveData<LoginResult?> = SaveAbleLiveData.createInstance(LoginResult::class.java)

    @JvmField
    val roleInfoLiveData: MutableLiveData<RoleInfo?> = SaveAbleLiveData.createInstance(RoleInfo::class.java)

    @JvmField
    val configLiveData = MutableLiveData<ReqInitResult?>()

    @JvmField
    val sdkConfigLiveData = MutableLiveData<SdkConfig?>()

    /** the phone areas, kept for the language and regions they were fetched for */
    var areaResult: GetAreaResult? = null

    fun getLoginResultLiveData() = loginResultLiveData

    fun getRoleInfoLiveData() = roleInfoLiveData

    fun getConfigLiveData() = configLiveData
}
