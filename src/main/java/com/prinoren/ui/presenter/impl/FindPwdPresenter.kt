/*
 * Refills the email field from findPwdPageData. On send it saves the trimmed email, rejects an
 * empty one with a tip, and asks the server to send a code; on success it opens TAG_PAGE_RESETPWD
 * with the email in its "email" argument.
 */
package com.prinoren.ui.presenter.impl

import android.os.Bundle
import android.widget.TextView
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.FindPwdFragment
import com.prinoren.ui.model.FindPwdPageData
import com.prinoren.ui.presenter.IFindPwdPresenter

/** Asks the server to send a verification code to the email, then opens the reset page for it. */
class FindPwdPresenter(
    sdkUiViewModel: SdkUiViewModel,
    private val findPwdPageData: FindPwdPageData
) : LoginPagePresenter(sdkUiViewModel), IFindPwdPresenter {

    override fun initView(fragment: FindPwdFragment) {
        (fragment.findView(R.id.find_pwd_email) as TextView?)?.text = findPwdPageData.email
        fragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        fragment.findView(R.id.find_pwd_send)?.setOnClickListener {
            val email = text(fragment, R.id.find_pwd_email)
            // Saved before the empty check, so the field later shows whatever was last typed, even
            // nothing.
            findPwdPageData.email = email
            if (email.isEmpty()) {
                toast("login_tips_input")
                return@setOnClickListener
            }
            request({ UserTaskPresenter.sendCode(email) }, { it.res }) {
                // The email fills the format argument of the find_pwd_sent string.
                toast("find_pwd_sent", email)
                sdkUiViewModel.showFragment(
                    SdkUiActivity.sdkUiActivity!!, "TAG_PAGE_RESETPWD", Bundle().apply { putString("email", email) }
                )
            }
        }
    }
}
