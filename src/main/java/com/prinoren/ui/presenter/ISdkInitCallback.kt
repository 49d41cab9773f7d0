package com.prinoren.ui.presenter

/**
 * Tells MgSDKManager how the data plug-in's own init ended.
 */
interface ISdkInitCallback {

    fun onInitSuccess()

    fun onInitFail(code: Int, msg: String?)
}
