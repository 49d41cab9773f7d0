/*
 * Sets up the password reset page for a ResetPwdFragment once its view exists.
 */
package com.prinoren.ui.presenter

import com.prinoren.ui.fragment.ResetPwdFragment

interface IResetPwdPresenter {
    fun initView(fragment: ResetPwdFragment)
}
