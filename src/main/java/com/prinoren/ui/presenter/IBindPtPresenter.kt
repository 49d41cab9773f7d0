/*
 * Implemented by BindPtPresenter; bindPtPageData keeps the typed email and where the page was
 * opened from.
 */
package com.prinoren.ui.presenter

import com.prinoren.ui.fragment.BindPtFragment
import com.prinoren.ui.model.BindPtPageData

interface IBindPtPresenter {
    val bindPtPageData: BindPtPageData

    fun initView(fragment: BindPtFragment)
}
