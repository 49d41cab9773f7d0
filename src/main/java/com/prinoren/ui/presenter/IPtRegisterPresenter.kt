/*
 * Sets up the register page for a PtRegisterFragment once its view exists.
 */
package com.prinoren.ui.presenter

import com.prinoren.ui.fragment.PtRegisterFragment

interface IPtRegisterPresenter {
    fun initView(fragment: PtRegisterFragment)
}
