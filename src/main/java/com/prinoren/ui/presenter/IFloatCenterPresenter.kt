package com.prinoren.ui.presenter

import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.FloatCenterFragment
import com.prinoren.ui.model.FloatCenterPageData

/** The float center page: account lines, VIP progress, service, gift and setting panels. */
interface IFloatCenterPresenter {
    val sdkUiViewModel: SdkUiViewModel
    val floatCenterPageData: FloatCenterPageData

    fun initView(floatCenterFragment: FloatCenterFragment)
    fun copyID()
    fun close()
    fun openChangePwdPage()
    fun openBindPhonePage()
    fun openBindPtPage()
    fun switchAccount()
    fun openCsPage()
    fun openWebPay()
    fun getVipPoint()
    fun setVipPoint(points: Float)
}
