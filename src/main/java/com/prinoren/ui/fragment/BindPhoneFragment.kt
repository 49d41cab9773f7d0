/*
 * Shows the bind phone layout and, once its view has been created, hands itself to the view
 * model's bindPhonePresenter to set up the page.
 */
package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.View
import com.prinoren.ui.R

class BindPhoneFragment : BaseFragment() {
    override val layoutId: Int = R.layout.sdkui_bind_phone

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sdkUiViewModel.bindPhonePresenter.initView(this)
    }
}
