package com.prinoren.ui.presenter.impl

import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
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
import com.prinoren.ui.fragment.BindPhoneFragment
import com.prinoren.ui.model.BindPhonePageData
import com.prinoren.ui.presenter.IBindPhonePresenter

/**
 * Binds a phone number to the logged-in account. The areas are the server's list that
 * FloatCenterPresenter.openBindPhonePage fetched into CommonDataDepot.areaResult.
 */
class BindPhonePresenter(
    val sdkUiViewModel: SdkUiViewModel,
    val bindPhonePageData: BindPhonePageData
) : IBindPhonePresenter {

    override fun initView(bindPhoneFragment: BindPhoneFragment) {
        val areas = CommonDataDepot.areaResult?.areas ?: emptyList()
        val areaView = bindPhoneFragment.findView(R.id.bindPhone_area) as Spinner
        val phoneView = bindPhoneFragment.findView(R.id.bindPhone_phone) as EditText
        areaView.adapter = ArrayAdapter(bindPhoneFragment.requireContext(),
            android.R.layout.simple_spinner_dropdown_item, areas.map { "${it.name} ${it.code}" })
        if (bindPhonePageData.areaIndex < areas.size) areaView.setSelection(bindPhonePageData.areaIndex)
        bindPhoneFragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        bindPhoneFragment.findView(R.id.bindPhone_submit)?.setOnClickListener {
            val area = areas.getOrNull(areaView.selectedItemPosition) ?: return@setOnClickListener
            bindPhonePageData.areaIndex = areaView.selectedItemPosition
            val phone = area.code + " " + phoneView.text.toString().trim()
            val authToken = CommonDataDepot.loginResultLiveData.value?.authToken
            RunnableHandler.runWithCoroutine(onStart = {
                SdkUiActivity.sdkUiActivity?.let { MgXLoading.showLoading(it) }
            }, block = {
                UserTaskPresenter.bindPhone(authToken, phone)
            }, onResult = { result: OpResult ->
                MgXLoading.hideLoading()
                if (result.res.isSuccess) {
                    // the account lines of the float center and user center follow the login result
                    CommonDataDepot.loginResultLiveData.value?.let {
                        it.phone = phone
                        CommonDataDepot.loginResultLiveData.value = it
                    }
                    MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(), ResourceUtil.findStringByName("bindPhone_tips_success"))
                    sdkUiViewModel.onBackPressed()
                } else {
                    MgToast.showLongTimeToast(ContextUtil.getCurrentActivity(),
                        result.res.msg.takeUnless { it.isNullOrEmpty() } ?: CommonStatusCode.FAIL_NORESPONE.des)
                }
            })
        }
    }
}
