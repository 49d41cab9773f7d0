package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.View
import com.prinoren.ui.R

/** Serves TAG_PAGE_AGREEMENT (the agreement to accept, or an agreement address) and TAG_PAGE_WEBVIEW. */
class WebViewFragment : BaseFragment() {
    override val layoutId = R.layout.sdkui_webview

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sdkUiViewModel.agreementPresenter.initView(this)
    }
}
