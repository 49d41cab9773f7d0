/*
 * Fills a spinner with the areas as "name code", reselects the index saved in bindPhonePageData,
 * and on submit sends the chosen dial code and typed number with the current auth token. On
 * success it writes the phone into the shared login result, shows a tip and goes back. The chosen
 * area lives in bindPhonePageData rather than in the view, so reopening the page starts on the
 * last area that was submitted.
 */
package com.prinoren.ui.presenter.impl

import android.widget.ArrayAdapter
import android.widget.Spinner
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.BindPhoneFragment
import com.prinoren.ui.model.BindPhonePageData
import com.prinoren.ui.presenter.IBindPhonePresenter

/**
 * Binds a phone number ("<dial code> <number>") to the logged-in account. The areas are the
 * server's list that FloatCenterPresenter.openBindPhonePage keeps in CommonDataDepot.areaResult.
 */
class BindPhonePresenter(
    sdkUiViewModel: SdkUiViewModel,
    val bindPhonePageData: BindPhonePageData
) : LoginPagePresenter(sdkUiViewModel), IBindPhonePresenter {

    override fun initView(bindPhoneFragment: BindPhoneFragment) {
        // With no area list loaded the spinner is empty, and submit then does nothing because
        // getOrNull finds no area.
        val areas = CommonDataDepot.areaResult?.areas ?: emptyList()
        val areaView = bindPhoneFragment.findView(R.id.bindPhone_area) as Spinner
        areaView.adapter = ArrayAdapter(bindPhoneFragment.requireContext(),
            android.R.layout.simple_spinner_dropdown_item, areas.map { "${it.name} ${it.code}" })
        // The saved index is used only while it still fits the list; for example index 5 with 3
        // areas leaves the spinner on its first entry.
        if (bindPhonePageData.areaIndex < areas.size) areaView.setSelection(bindPhonePageData.areaIndex)
        bindPhoneFragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        bindPhoneFragment.findView(R.id.bindPhone_submit)?.setOnClickListener {
            val area = areas.getOrNull(areaView.selectedItemPosition) ?: return@setOnClickListener
            // Saved as soon as an area is found, before the request, so the next visit reopens on
            // this area even if binding fails.
            bindPhonePageData.areaIndex = areaView.selectedItemPosition
            // The dial code and the trimmed input joined by one space; for example code "+1" and
            // input "5551234" give "+1 5551234".
            val phone = area.code + " " + text(bindPhoneFragment, R.id.bindPhone_phone)
            // Read at click time; without a login result a null token is passed on to bindPhone as
            // it is.
            val authToken = CommonDataDepot.loginResultLiveData.value?.authToken
            request({ UserTaskPresenter.bindPhone(authToken, phone) }, { it.res }) {
                // the account lines of the float center and the user center follow the login result
                CommonDataDepot.loginResultLiveData.value?.let {
                    it.phone = phone
                    CommonDataDepot.loginResultLiveData.value = it
                }
                toast("bindPhone_tips_success")
                sdkUiViewModel.onBackPressed()
            }
        }
    }
}
