/*
 * Shows the float center layout and, once its view has been created, hands itself to the view
 * model's floatCenterPresenter to set up the page.
 */
package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.View
import com.prinoren.ui.R

class FloatCenterFragment : BaseFragment() {
    override val layoutId: Int = R.layout.sdkui_float_center

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sdkUiViewModel.floatCenterPresenter.initView(this)
    }
}
