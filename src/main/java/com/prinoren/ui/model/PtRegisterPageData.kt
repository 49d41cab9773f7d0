package com.prinoren.ui.model

/** What the register page keeps between visits. */
class PtRegisterPageData {
    var email: String = ""
}
