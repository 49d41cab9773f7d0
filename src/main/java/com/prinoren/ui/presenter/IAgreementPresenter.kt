/*
 * Implemented by AgreementPresenter, which wires a WebViewFragment's views once they are created.
 */
package com.prinoren.ui.presenter

import com.prinoren.ui.fragment.WebViewFragment

interface IAgreementPresenter {
    fun initView(fragment: WebViewFragment)
}
