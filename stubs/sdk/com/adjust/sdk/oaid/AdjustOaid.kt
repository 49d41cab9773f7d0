// Stand-in for Adjust's OAID module (com.adjust.sdk.oaid.AdjustOaid), which reads the Open
// Anonymous Device Identifier of Chinese Android builds. Such a provider is not on this device, so
// there is no OAID to read and the call leaves nothing behind.
package com.adjust.sdk.oaid

import android.content.Context

object AdjustOaid {
    @JvmStatic
    fun readOaid(context: Context) {
    }
}
