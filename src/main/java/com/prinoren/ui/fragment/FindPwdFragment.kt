/*
 * Shows the find-password layout and, once its view has been created, hands itself to the view
 * model's findPwdPresenter to set up the page.
 */
package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.View
import com.prinoren.ui.R

class FindPwdFragment : BaseFragment() {
    override val layoutId = R.layout.sdkui_find_pwd

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sdkUiViewModel.findPwdPresenter.initView(this)
    }
}
