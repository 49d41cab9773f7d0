package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prinoren.ui.R

/** The notice page: the game's notice address (argument "url") in a web view. */
class NoticeFragment : BaseFragment() {
    override val layoutId: Int = R.layout.sdkui_notice

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        (findView(R.id.notice_webview) as WebView?)?.let { webView ->
            webView.settings.javaScriptEnabled = true
            // links stay inside the notice page
            webView.webViewClient = WebViewClient()
            arguments?.getString("url")?.let { webView.loadUrl(it) }
        }
    }
}
