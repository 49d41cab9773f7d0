package com.prinoren.ui.presenter

import com.prinoren.ui.fragment.ChangePwdFragment

/** The change password page. */
interface IChangePwdPresenter {
    fun initView(changePwdFragment: ChangePwdFragment)
}
