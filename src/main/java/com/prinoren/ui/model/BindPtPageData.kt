package com.prinoren.ui.model

/** Where the bind page was opened from, which decides where it goes once the email is bound. */
class BindPtPageData {
    var isFromPayment: Boolean = false
    var isFromUserCenter: Boolean = false
    var email: String = ""
}
