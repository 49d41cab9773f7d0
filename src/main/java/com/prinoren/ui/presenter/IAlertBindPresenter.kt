/*
 * Implemented by AlertBindPresenter, which wires the bind-now and bind-later buttons.
 */
package com.prinoren.ui.presenter

import com.prinoren.ui.fragment.AlertBindFragment

interface IAlertBindPresenter {
    fun initView(fragment: AlertBindFragment)
}
