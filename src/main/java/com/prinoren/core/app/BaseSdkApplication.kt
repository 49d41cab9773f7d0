package com.prinoren.core.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.prinoren.core.common.util.ContextUtil

/** The application base of an app with the SDK: it gives ContextUtil the context as the app starts. */
open class BaseSdkApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ContextUtil.init(this)
    }

    /** The result of an activity that an SDK page started; SdkApplication passes it on. */
    open fun onActivityForResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
}
