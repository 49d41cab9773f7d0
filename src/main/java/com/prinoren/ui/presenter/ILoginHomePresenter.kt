/*
 * Implemented by LoginHomePresenter, which builds the login buttons and the agreement checkbox.
 */
package com.prinoren.ui.presenter

import com.prinoren.ui.fragment.LoginHomeFragment

interface ILoginHomePresenter {
    fun initView(fragment: LoginHomeFragment)
}
