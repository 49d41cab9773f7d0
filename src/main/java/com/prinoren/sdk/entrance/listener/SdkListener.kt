package com.prinoren.sdk.entrance.listener

/**
 * The game's callbacks for the results of MgSDKManager's calls.
 */
interface SdkListener {

    fun onInitSuccess()

    fun onLoginSuccess(token: String)

    fun onLoginFail(code: Int, msg: String?)

    fun onLogoutSuccess()

    /**
     * code 0 means the player chose to leave the game.
     */
    fun onExit(code: Int)

    fun onPaySuccess(orderId: String?)

    fun onPayFail(orderId: String?, code: Int, msg: String?)

    fun onShareSuccess(data: String)

    fun onShareCancel(data: String)

    fun onShareError(data: String)
}
