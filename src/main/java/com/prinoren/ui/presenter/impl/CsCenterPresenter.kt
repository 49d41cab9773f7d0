package com.prinoren.ui.presenter.impl

import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.CsCenterFragment
import com.prinoren.ui.model.CsCenterPageData
import com.prinoren.ui.presenter.ICsCenterPresenter

/**
 * The customer service page: the community, Discord and manual service links (the VIP center's)
 * and the request to delete the account: the server puts it into cancellation, and the player is
 * logged out.
 */
class CsCenterPresenter(
    sdkUiViewModel: SdkUiViewModel,
    val csCenterPageData: CsCenterPageData
) : LoginPagePresenter(sdkUiViewModel), ICsCenterPresenter {

    override fun initView(csCenterFragment: CsCenterFragment) {
        val vipCenter = sdkUiViewModel.vipCenterPresenter
        csCenterFragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        csCenterFragment.findView(R.id.vipCenter_vip_fb_community)?.setOnClickListener { vipCenter.openCommunity() }
        csCenterFragment.findView(R.id.vipCenter_vip_discord)?.setOnClickListener { vipCenter.openDiscordCommunity() }
        csCenterFragment.findView(R.id.vipCenter_vip_fb_fans)?.setOnClickListener { vipCenter.openManualCs() }
        csCenterFragment.findView(R.id.vipCenter_csCenter_del_self)?.setOnClickListener {
            val authToken = CommonDataDepot.loginResultLiveData.value?.authToken
            request({ UserTaskPresenter.cancelUser(authToken, true) }, { it.res }) {
                toast("csCenter_tips_cancel_user")
                SdkUiPresenter.getInstance().logout()
            }
        }
    }
}
