// Stand-in for the Facebook SDK's CallbackManager (com.facebook.CallbackManager), to which an app
// forwards its activity results. The stand-in's login and share answer their callbacks directly
// (no Facebook activity is started), so no activity result is ever Facebook's and none is handled.
package com.facebook

import android.content.Intent

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
        }
    }
}
