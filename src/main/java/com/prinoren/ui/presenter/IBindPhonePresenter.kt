package com.prinoren.ui.presenter

import com.prinoren.ui.fragment.BindPhoneFragment

/** The bind phone page: an area from the server's list and a phone number. */
interface IBindPhonePresenter {
    fun initView(bindPhoneFragment: BindPhoneFragment)
}
