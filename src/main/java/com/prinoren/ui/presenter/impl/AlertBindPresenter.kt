package com.prinoren.ui.presenter.impl

import com.prinoren.task.CommonDataDepot
import com.prinoren.task.inf.ISdkRealnamePresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.AlertBindFragment
import com.prinoren.ui.presenter.IAlertBindPresenter

/**
 * Shown after a login whose account has no email bound: bind one now, or go on into the game
 * with the login as it is.
 */
class AlertBindPresenter(sdkUiViewModel: SdkUiViewModel) : LoginPagePresenter(sdkUiViewModel), IAlertBindPresenter {

    override fun initView(fragment: AlertBindFragment) {
        fragment.findView(R.id.alert_bind_now)?.setOnClickListener { showPage("TAG_PAGE_BINDPT") }
        fragment.findView(R.id.alert_bind_later)?.setOnClickListener {
            val loginResult = CommonDataDepot.loginResultLiveData.value ?: return@setOnClickListener
            ISdkRealnamePresenter.realName(loginResult) {
                SdkUiPresenter.instance.onLogin(loginResult)
            }
        }
    }
}
