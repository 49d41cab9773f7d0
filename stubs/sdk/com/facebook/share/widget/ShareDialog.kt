// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog). No
// Facebook app exists here: the device's user posts every link shared, so show reports success for
// content with a link and an error for content without one, on the main thread.
package com.facebook.share.widget

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import java.util.UUID

class ShareDialog(activity: Activity) {
    private var callback: FacebookCallback<Sharer.Result>? = null

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<Sharer.Result>) {
        this.callback = callback
    }

    fun show(content: ShareLinkContent) {
        Handler(Looper.getMainLooper()).post {
            if (content.contentUrl == null) {
                callback?.onError(FacebookException("ShareLinkContent has no link"))
            } else {
                callback?.onSuccess(Sharer.Result(UUID.randomUUID().toString()))
            }
        }
    }
}
