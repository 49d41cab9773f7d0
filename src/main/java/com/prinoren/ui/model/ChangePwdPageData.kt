package com.prinoren.ui.model

/** The change password page keeps nothing between visits. */
class ChangePwdPageData
