package com.prinoren.ui.presenter

/** The select page (TAG_PAGE_SELECT), which nothing opens yet. */
interface ISelectHomePresenter
