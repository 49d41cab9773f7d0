package com.prinoren.ui.presenter.impl

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.WebViewFragment
import com.prinoren.ui.presenter.IAgreementPresenter

/**
 * The web view page. With a "url" argument it shows that address under the "title" argument;
 * without one it is the user agreement that the player accepts once, before the SDK starts.
 */
class AgreementPresenter(sdkUiViewModel: SdkUiViewModel) : LoginPagePresenter(sdkUiViewModel), IAgreementPresenter {

    override fun initView(fragment: WebViewFragment) {
        val url = fragment.arguments?.getString("url")
        val back = fragment.findView(R.id.back)
        back?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        val webView = fragment.findView(R.id.webview) as WebView?
        if (url.isNullOrEmpty()) {
            back?.visibility = View.GONE
            webView?.visibility = View.GONE
            fragment.findView(R.id.agreement_accept)?.setOnClickListener { SdkUiPresenter.instance.acceptAgreement() }
        } else {
            (fragment.findView(R.id.webview_title) as TextView?)?.text = fragment.arguments?.getString("title") ?: ""
            fragment.findView(R.id.agreement_content)?.visibility = View.GONE
            fragment.findView(R.id.agreement_accept)?.visibility = View.GONE
            webView?.settings?.javaScriptEnabled = true
            webView?.webViewClient = WebViewClient()
            webView?.loadUrl(url)
        }
    }
}
