package com.prinoren.ui.model

/** The email whose password the reset page sets, as the find-password page hands it over. */
class ResetPwdPageData {
    var email: String = ""
}
