package com.prinoren.ui.model

/** The stored account that the quick login page offers. */
class QuickLoginPageData {
    var platformUId: String = ""
    var platformToken: String = ""
}
