/*
 * Shows the quick login layout and, once its view has been created, hands itself to the view
 * model's quickLoginPresenter to set up the page.
 */
package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.View
import com.prinoren.ui.R

class QuickLoginFragment : BaseFragment() {
    override val layoutId = R.layout.sdkui_quick_login

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sdkUiViewModel.quickLoginPresenter.initView(this)
    }
}
