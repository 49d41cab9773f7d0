/*
 * Implemented by FindPwdPresenter, which wires the email field and the send button.
 */
package com.prinoren.ui.presenter

import com.prinoren.ui.fragment.FindPwdFragment

interface IFindPwdPresenter {
    fun initView(fragment: FindPwdFragment)
}
