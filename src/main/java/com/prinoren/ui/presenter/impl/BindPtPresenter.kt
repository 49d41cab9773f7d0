/*
 * Binds an email and password to the current login. initView copies the "isFromPayment" and
 * "isFromUserCenter" arguments into bindPtPageData and refills the email field from it. On enter
 * it saves the email, checks that a login exists and that both inputs are non-empty, then calls
 * bindEmail. On success it writes the email into the shared login result, shows a tip and leaves
 * the page by the route that the two flags select.
 */
package com.prinoren.ui.presenter.impl

import android.widget.TextView
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.inf.ISdkRealnamePresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.BindPtFragment
import com.prinoren.ui.model.BindPtPageData
import com.prinoren.ui.presenter.IBindPtPresenter

/**
 * Binds an email and password to the logged-in account. Opened from a payment it then closes the
 * SDK UI, from the user center it goes back there, and after a login it completes that login.
 */
class BindPtPresenter(
    sdkUiViewModel: SdkUiViewModel,
    override val bindPtPageData: BindPtPageData
) : LoginPagePresenter(sdkUiViewModel), IBindPtPresenter {

    override fun initView(fragment: BindPtFragment) {
        // "== true" turns a missing arguments bundle into false, and both flags are rewritten on
        // every view creation, so they never carry over from an earlier opening.
        bindPtPageData.isFromPayment = fragment.arguments?.getBoolean("isFromPayment") == true
        bindPtPageData.isFromUserCenter = fragment.arguments?.getBoolean("isFromUserCenter") == true
        (fragment.findView(R.id.bind_pt_email) as TextView?)?.text = bindPtPageData.email
        fragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        fragment.findView(R.id.bind_pt_enter)?.setOnClickListener {
            val email = text(fragment, R.id.bind_pt_email)
            val pwd = text(fragment, R.id.bind_pt_pwd)
            // Saved before any check, so even a rejected or failed attempt leaves the email for
            // the field to show on the next visit.
            bindPtPageData.email = email
            // Without a login result the click does nothing and shows no tip.
            val current = CommonDataDepot.loginResultLiveData.value ?: return@setOnClickListener
            if (email.isEmpty() || pwd.isEmpty()) {
                toast("login_tips_input")
                return@setOnClickListener
            }
            request({ UserTaskPresenter.bindEmail(current.authToken, email, pwd) }, { it.res }) {
                current.email = email
                // postValue hands the change to the main thread later, whereas BindPhonePresenter
                // assigns value directly.
                CommonDataDepot.loginResultLiveData.postValue(current)
                toast("bind_pt_success")
                // Payment takes precedence when both flags are set.
                if (bindPtPageData.isFromPayment) {
                    SdkUiPresenter.instance.closeSdkUi()
                } else if (bindPtPageData.isFromUserCenter) {
                    sdkUiViewModel.onBackPressed()
                } else {
                    // With neither flag the page followed a login, so real-name runs first and
                    // onLogin only in its callback.
                    ISdkRealnamePresenter.realName(current) { SdkUiPresenter.instance.onLogin(current) }
                }
            }
        }
    }
}
