/*
 * Wires the reset password page. The email comes from the fragment's "email" argument when there
 * is one, and otherwise stays as it is in the page data. Confirm sends that email with the typed
 * code and new password as a reset request, then shows a toast and goes back.
 */
package com.prinoren.ui.presenter.impl

import android.widget.TextView
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.ResetPwdFragment
import com.prinoren.ui.model.ResetPwdPageData
import com.prinoren.ui.presenter.IResetPwdPresenter

/** Sets a new password with the verification code sent to the email; then back to the email login. */
class ResetPwdPresenter(
    sdkUiViewModel: SdkUiViewModel,
    private val resetPwdPageData: ResetPwdPageData
) : LoginPagePresenter(sdkUiViewModel), IResetPwdPresenter {

    override fun initView(fragment: ResetPwdFragment) {
        // A missing argument bundle or "email" key leaves the page data's email unchanged, so a
        // rebuilt view keeps the earlier email.
        fragment.arguments?.getString("email")?.let { resetPwdPageData.email = it }
        (fragment.findView(R.id.reset_pwd_email) as TextView?)?.text = resetPwdPageData.email
        fragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        fragment.findView(R.id.reset_pwd_confirm)?.setOnClickListener {
            val code = text(fragment, R.id.reset_pwd_code)
            val pwd = text(fragment, R.id.reset_pwd_pwd)
            // The email is taken from the page data, not from its field, so only the code and the
            // password are checked here.
            if (code.isEmpty() || pwd.isEmpty()) {
                toast("login_tips_input")
                return@setOnClickListener
            }
            request({ UserTaskPresenter.resetPwd(resetPwdPageData.email, code, pwd) }, { it.res }) {
                toast("reset_pwd_success")
                // Back on the reset page returns to the email login.
                sdkUiViewModel.onBackPressed()
            }
        }
    }
}
