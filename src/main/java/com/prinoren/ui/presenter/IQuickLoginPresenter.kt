/*
 * Sets up the quick login page for a QuickLoginFragment once its view exists.
 */
package com.prinoren.ui.presenter

import com.prinoren.ui.fragment.QuickLoginFragment

interface IQuickLoginPresenter {
    fun initView(fragment: QuickLoginFragment)
}
