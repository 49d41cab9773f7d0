package com.prinoren.ui.model

/** What the find-password page keeps between visits. */
class FindPwdPageData {
    var email: String = ""
}
