package com.prinoren.ui.presenter

import com.prinoren.ui.fragment.UserCenterFragment

/** The user center page: the account lines and the account actions. */
interface IUserCenterPresenter {
    fun initView(userCenterFragment: UserCenterFragment)
}
