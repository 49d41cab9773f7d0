// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog). No
// Facebook app exists here: show starts an activity for result from the dialog's activity, as the
// real one does, and the registered callback runs when the CallbackManager is handed that result.
// RESULT_OK posts the link (success), or is an error for content without a link; any other result
// is a cancel.
package com.facebook.share.widget

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import java.util.UUID

class ShareDialog(private val activity: Activity) {
    companion object {
        const val REQUEST_CODE = 0xFB02
    }

    private var content: ShareLinkContent? = null

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<Sharer.Result>) {
        (callbackManager as? CallbackManagerImpl)?.registerCallback(REQUEST_CODE) { resultCode, _ ->
            when {
                resultCode != Activity.RESULT_OK -> callback.onCancel()
                content?.contentUrl?.toString().isNullOrEmpty() -> callback.onError(FacebookException("ShareLinkContent has no link"))
                else -> callback.onSuccess(Sharer.Result(UUID.randomUUID().toString()))
            }
        }
    }

    fun show(content: ShareLinkContent) {
        this.content = content
        activity.startActivityForResult(Intent("com.facebook.SHARE").putExtra("link", content.contentUrl?.toString()), REQUEST_CODE)
    }
}
