package com.prinoren.ui.presenter.impl

import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.presenter.ISelectHomePresenter

/** The select page has no flow yet; back closes it as SdkUiViewModel.onBackPressed rules. */
class SelectHomePresenter(val sdkUiViewModel: SdkUiViewModel) : ISelectHomePresenter
