package com.prinoren.ui.model

/** What the email login page keeps between visits. */
class PtLoginPageData {
    var email: String = ""
    var pwd: String = ""
}
