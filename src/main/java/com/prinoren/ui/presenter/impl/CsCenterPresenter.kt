package com.prinoren.ui.presenter.impl

import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.response.OpResult
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.CsCenterFragment
import com.prinoren.ui.model.CsCenterPageData
import com.prinoren.ui.presenter.ICsCenterPresenter

/**
 * The customer service page: the community, Discord and manual service links (the VIP center's)
 * and the request to delete the account.
 */
class CsCenterPresenter(
    val sdkUiViewModel: SdkUiViewModel,
    val csCenterPageData: CsCenterPageData
) : ICsCenterPresenter {

    override fun initView(csCenterFragment: CsCenterFragment) {
        val vipCenter = sdkUiViewModel.vipCenterPresenter
        csCenterFragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        csCenterFragment.findView(R.id.vipCenter_vip_fb_community)?.setOnClickListener { vipCenter.openCommunity() }
        csCenterFragment.findView(R.id.vipCenter_vip_discord)?.setOnClickListener { vipCenter.openDiscordCommunity() }
        csCenterFragment.findView(R.id.vipCenter_vip_fb_fans)?.setOnClickListener { vipCenter.openManualCs() }
        csCenterFragment.findView(R.id.vipCenter_csCenter_del_self)?.setOnClickListener { cancelUser() }
    }

    /** The server puts the account into cancellation; the player is logged out. */
    private fun cancelUser() {
        val authToken = CommonDataDepot.loginResultLiveData.value?.authToken
        RunnableHandler.runWithCoroutine(onStart = {
            SdkUiActivity.sdkUiActivity?.let { MgXLoading.showLoading(it) }
        }, block = {
            UserTaskPresenter.cancelUser(authToken, true)
        }, onResult = { result: OpResult ->
            MgXLoading.hideLoading()
            if (result.res.isSuccess) {
                MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(), ResourceUtil.findStringByName("csCenter_tips_cancel_user"))
                SdkUiPresenter.getInstance().logout()
            } else {
                MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(), result.res.msg.takeUnless { it.isNullOrEmpty() } ?: CommonStatusCode.FAIL_NORESPONE.des)
            }
        })
    }
}
