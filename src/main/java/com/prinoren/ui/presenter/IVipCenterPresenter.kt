/*
 * Besides the page setup, the VIP center's actions are public methods, and CsCenterPresenter calls
 * openCommunity, openDiscordCommunity and openManualCs from its own customer service buttons, so a
 * change to them changes both pages.
 */
package com.prinoren.ui.presenter

import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.VipCenterFragment
import com.prinoren.ui.model.VipCenterPageData

/** The VIP center page: VIP progress and the gift, service and contact-us tabs. */
interface IVipCenterPresenter {
    val sdkUiViewModel: SdkUiViewModel
    val vipCenterPageData: VipCenterPageData

    fun initView(vipCenterFragment: VipCenterFragment)
    fun getVipPoint()
    fun setVipPoint(point: Float)
    fun copyID()
    fun copyGiftCode(giftCode: String)
    fun close()
    fun openChangePwdPage()
    fun openBindPtPage()
    fun getGift()
    fun switchAccount()
    fun openCsPage()
    fun openCommunity()
    fun openDiscordCommunity()
    fun openManualCs()
    fun openWebPay()
}
