// Stand-in for SafeDK's DexBridge (com.safedk.android.internal), the hook that SafeDK's
// instrumentation calls before the application's onCreate. No SafeDK runtime ships here, so there
// is nothing to prepare and it does nothing.
package com.safedk.android.internal

import android.app.Application

object DexBridge {
    @JvmStatic
    fun appClassOnCreateBefore(app: Application) {
    }
}
