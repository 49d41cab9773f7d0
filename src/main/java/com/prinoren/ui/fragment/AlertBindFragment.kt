/*
 * Shows the bind alert: it inflates its layout, then hands itself to the shared alert presenter.
 */
package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.View
import com.prinoren.ui.R

class AlertBindFragment : BaseFragment() {
    override val layoutId = R.layout.sdkui_alert_bind

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sdkUiViewModel.alertBindPresenter.initView(this)
    }
}
