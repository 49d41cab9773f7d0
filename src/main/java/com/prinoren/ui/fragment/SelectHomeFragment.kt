package com.prinoren.ui.fragment

import com.prinoren.ui.R

/** The select page (TAG_PAGE_SELECT): an empty page that nothing opens yet. */
class SelectHomeFragment : BaseFragment() {
    override val layoutId: Int = R.layout.sdkui_select_home
}
