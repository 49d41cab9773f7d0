/*
 * Shows the email bind layout and, once its view has been created, hands itself to the view
 * model's bindPtPresenter to set up the page.
 */
package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.View
import com.prinoren.ui.R

class BindPtFragment : BaseFragment() {
    override val layoutId = R.layout.sdkui_bind_pt

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sdkUiViewModel.bindPtPresenter.initView(this)
    }
}
