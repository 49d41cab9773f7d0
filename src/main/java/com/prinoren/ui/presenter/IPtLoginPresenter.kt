/*
 * Sets up the email login page for a PtLoginFragment once its view exists.
 */
package com.prinoren.ui.presenter

import com.prinoren.ui.fragment.PtLoginFragment

interface IPtLoginPresenter {
    fun initView(fragment: PtLoginFragment)
}
