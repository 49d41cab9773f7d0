package com.prinoren.ui.model

/** What the bind phone page keeps between visits: the area the player chose last. */
class BindPhonePageData {
    var areaIndex: Int = 0
}
