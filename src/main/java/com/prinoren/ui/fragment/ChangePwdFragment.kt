/*
 * Shows the change password layout and, once its view has been created, hands itself to the view
 * model's changePwdPresenter to set up the page.
 */
package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.View
import com.prinoren.ui.R

class ChangePwdFragment : BaseFragment() {
    override val layoutId: Int = R.layout.sdkui_change_pwd

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sdkUiViewModel.changePwdPresenter.initView(this)
    }
}
