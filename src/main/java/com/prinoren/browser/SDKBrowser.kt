/*
 * openUrl hands the address to whichever app answers ACTION_VIEW; when none does, it logs the
 * address instead of throwing, so the caller gets no sign of the failure.
 */
package com.prinoren.browser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.prinoren.core.common.util.MgLog

/** Opens addresses outside the SDK: in the device's browser. */
object SDKBrowser {

    @JvmStatic
    fun openUrl(activity: Activity, url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            MgLog.e("no browser for $url")
        }
    }
}
