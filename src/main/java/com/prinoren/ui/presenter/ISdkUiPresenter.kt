package com.prinoren.ui.presenter

import com.prinoren.task.bean.response.LoginResult

/**
 * The SDK's own screens as MgSDKManager opens them.
 */
interface ISdkUiPresenter {

    /** Asks whether to leave the game; exitType 0 means exit, 1 means stay. */
    fun showExitDialog(callback: (exitType: Int) -> Unit)

    /** Shows the user agreement until the player accepts it once; callback runs once it is accepted. */
    fun showAgreement(callback: () -> Unit)

    /** The callback run after every logout. */
    fun logoutCallback(callback: () -> Unit)

    /** Opens the login pages; the result, success, failure or cancel, comes back through callback. */
    fun login(callback: (LoginResult) -> Unit)

    fun userCenter()

    fun vipCenter()

    fun logout()

    /** The bind page, opened because a payment needs a bound account. */
    fun bindAccountFromPayment()

    fun showNotice()

    fun showCancelUser()
}
