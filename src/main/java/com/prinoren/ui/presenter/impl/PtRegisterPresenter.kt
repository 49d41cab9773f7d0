/*
 * Wires the email register page. Enter reads email and password, keeps the email in the page data,
 * and stops with an input hint when either is empty. Otherwise it sends a register request,
 * passing the res field of its result to request. The last block shows a success toast and goes
 * back.
 */
package com.prinoren.ui.presenter.impl

import android.widget.TextView
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.PtRegisterFragment
import com.prinoren.ui.model.PtRegisterPageData
import com.prinoren.ui.presenter.IPtRegisterPresenter

/** Registers an email account, then goes back to the email login. */
class PtRegisterPresenter(
    sdkUiViewModel: SdkUiViewModel,
    private val ptRegisterPageData: PtRegisterPageData
) : LoginPagePresenter(sdkUiViewModel), IPtRegisterPresenter {

    override fun initView(fragment: PtRegisterFragment) {
        (fragment.findView(R.id.pt_register_email) as TextView?)?.text = ptRegisterPageData.email
        fragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        fragment.findView(R.id.pt_register_enter)?.setOnClickListener {
            val email = text(fragment, R.id.pt_register_email)
            val pwd = text(fragment, R.id.pt_register_pwd)
            // Stored before the check, so an empty password still keeps the typed email for a
            // rebuilt view.
            ptRegisterPageData.email = email
            if (email.isEmpty() || pwd.isEmpty()) {
                toast("login_tips_input")
                return@setOnClickListener
            }
            request({ UserTaskPresenter.ptRegister(email, pwd) }, { it.res }) {
                toast("pt_register_success")
                sdkUiViewModel.onBackPressed()
            }
        }
    }
}
