/*
 * Shows the VIP center layout and, once its view has been created, hands itself to the view
 * model's vipCenterPresenter to set up the page.
 */
package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.View
import com.prinoren.ui.R

class VipCenterFragment : BaseFragment() {
    override val layoutId: Int = R.layout.sdkui_vip_center

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sdkUiViewModel.vipCenterPresenter.initView(this)
    }
}
