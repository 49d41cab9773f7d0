package com.prinoren.ui.presenter

import android.app.Activity
import com.prinoren.task.bean.RoleInfo

/**
 * A data plug-in, named by the string resource data_presenter, that hears of init, login and role
 * changes.
 */
interface ISdkDataPresenter {

    fun onSdkInit(activity: Activity, callback: ISdkInitCallback)

    fun onSdkLoginSuccess(platformUId: String?)

    fun updateRoleInfo(roleInfo: RoleInfo)

    fun onCreateRole(roleInfo: RoleInfo)

    fun onLoginServer(roleInfo: RoleInfo)
}
