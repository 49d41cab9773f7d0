package com.prinoren.ui.presenter

import com.prinoren.ui.fragment.CsCenterFragment

/** The customer service page: community links, manual service and account deletion. */
interface ICsCenterPresenter {
    fun initView(csCenterFragment: CsCenterFragment)
}
