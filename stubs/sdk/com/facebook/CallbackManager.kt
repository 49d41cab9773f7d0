// Stand-in for the Facebook SDK's CallbackManager (com.facebook.CallbackManager), to which an app
// forwards its activity results. Login and share register a handler for their request code here;
// a forwarded result with that code runs it, and any other result is not Facebook's.
package com.facebook

import android.content.Intent

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

class CallbackManagerImpl : CallbackManager {
    private val handlers = HashMap<Int, (Int, Intent?) -> Unit>()

    fun registerCallback(requestCode: Int, handler: (resultCode: Int, data: Intent?) -> Unit) {
        handlers[requestCode] = handler
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handler = handlers[requestCode] ?: return false
        handler(resultCode, data)
        return true
    }
}
