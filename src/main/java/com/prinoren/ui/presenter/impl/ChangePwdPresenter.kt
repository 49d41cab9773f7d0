/*
 * Sends the trimmed old and new passwords with the current auth token to changePwd, and on success
 * shows a tip and goes back to the previous page.
 */
package com.prinoren.ui.presenter.impl

import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.ChangePwdFragment
import com.prinoren.ui.model.ChangePwdPageData
import com.prinoren.ui.presenter.IChangePwdPresenter

/** Changes the logged-in account's password; the server checks the old one and the new one's length. */
class ChangePwdPresenter(
    sdkUiViewModel: SdkUiViewModel,
    val changePwdPageData: ChangePwdPageData
) : LoginPagePresenter(sdkUiViewModel), IChangePwdPresenter {

    override fun initView(changePwdFragment: ChangePwdFragment) {
        changePwdFragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        changePwdFragment.findView(R.id.changePwd_submit)?.setOnClickListener {
            // The token is read on each click; empty inputs are not checked here and reach the
            // server unchanged.
            val authToken = CommonDataDepot.loginResultLiveData.value?.authToken
            val oldPwd = text(changePwdFragment, R.id.changePwd_old)
            val newPwd = text(changePwdFragment, R.id.changePwd_new)
            // On failure, request shows the server's message and the page stays open with the
            // typed passwords.
            request({ UserTaskPresenter.changePwd(authToken, oldPwd, newPwd) }, { it.res }) {
                toast("changePwd_tips_success")
                sdkUiViewModel.onBackPressed()
            }
        }
    }
}
