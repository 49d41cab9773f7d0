/*
 * Shows the login home layout and, once its view has been created, hands itself to the view
 * model's loginHomePresenter to set up the page.
 */
package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.View
import com.prinoren.ui.R

class LoginHomeFragment : BaseFragment() {
    override val layoutId = R.layout.sdkui_login_home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sdkUiViewModel.loginHomePresenter.initView(this)
    }
}
