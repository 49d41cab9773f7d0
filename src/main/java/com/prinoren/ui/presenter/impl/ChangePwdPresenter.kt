package com.prinoren.ui.presenter.impl

import android.widget.EditText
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
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.ChangePwdFragment
import com.prinoren.ui.model.ChangePwdPageData
import com.prinoren.ui.presenter.IChangePwdPresenter

/** Changes the logged-in account's password; the server checks the old one and the new one's length. */
class ChangePwdPresenter(
    val sdkUiViewModel: SdkUiViewModel,
    val changePwdPageData: ChangePwdPageData
) : IChangePwdPresenter {

    override fun initView(changePwdFragment: ChangePwdFragment) {
        val oldPwd = changePwdFragment.findView(R.id.changePwd_old) as EditText
        val newPwd = changePwdFragment.findView(R.id.changePwd_new) as EditText
        changePwdFragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        changePwdFragment.findView(R.id.changePwd_submit)?.setOnClickListener {
            val authToken = CommonDataDepot.loginResultLiveData.value?.authToken
            val oldText = oldPwd.text.toString()
            val newText = newPwd.text.toString()
            RunnableHandler.runWithCoroutine(onStart = {
                SdkUiActivity.sdkUiActivity?.let { MgXLoading.showLoading(it) }
            }, block = {
                UserTaskPresenter.changePwd(authToken, oldText, newText)
            }, onResult = { result: OpResult ->
                MgXLoading.hideLoading()
                if (result.res.isSuccess) {
                    oldPwd.text = null
                    newPwd.text = null
                    MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(), ResourceUtil.findStringByName("changePwd_tips_success"))
                    sdkUiViewModel.onBackPressed()
                } else {
                    MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(),
                        result.res.msg.takeUnless { it.isNullOrEmpty() } ?: CommonStatusCode.FAIL_NORESPONE.des)
                }
            })
        }
    }
}
