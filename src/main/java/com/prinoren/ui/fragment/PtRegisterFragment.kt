/*
 * Shows the register layout and, once its view has been created, hands itself to the view model's
 * ptRegisterPresenter to set up the page.
 */
package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.View
import com.prinoren.ui.R

class PtRegisterFragment : BaseFragment() {
    override val layoutId = R.layout.sdkui_pt_register

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sdkUiViewModel.ptRegisterPresenter.initView(this)
    }
}
