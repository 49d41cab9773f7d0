/*
 * Wires the email login page. The email field is filled from the page data, back goes to the view
 * model, and register and find-password open their pages by tag. On enter, both fields are read,
 * the typed email is stored back into the page data, and a PT login is handed to login. Because
 * the email is kept in the page data, it is shown again when this page's view is built anew.
 */
package com.prinoren.ui.presenter.impl

import android.widget.TextView
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.PtLoginFragment
import com.prinoren.ui.model.PtLoginPageData
import com.prinoren.ui.presenter.IPtLoginPresenter

/** Email and password login, with the ways to register and to find a lost password. */
class PtLoginPresenter(
    sdkUiViewModel: SdkUiViewModel,
    private val ptLoginPageData: PtLoginPageData
) : LoginPagePresenter(sdkUiViewModel), IPtLoginPresenter {

    override fun initView(fragment: PtLoginFragment) {
        (fragment.findView(R.id.pt_login_email) as TextView?)?.text = ptLoginPageData.email
        fragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        fragment.findView(R.id.pt_login_register)?.setOnClickListener { showPage("TAG_PAGE_REGISTER") }
        fragment.findView(R.id.pt_login_findpwd)?.setOnClickListener { showPage("TAG_PAGE_FINDPWD") }
        fragment.findView(R.id.pt_login_enter)?.setOnClickListener {
            val email = text(fragment, R.id.pt_login_email)
            val pwd = text(fragment, R.id.pt_login_pwd)
            // Saved before the empty check, so even a rejected attempt keeps the typed email for
            // the next build of the view.
            ptLoginPageData.email = email
            if (email.isEmpty() || pwd.isEmpty()) {
                toast("login_tips_input")
                return@setOnClickListener
            }
            login(PlatformDef.PT) { UserTaskPresenter.ptLogin(email, pwd) }
        }
    }
}
