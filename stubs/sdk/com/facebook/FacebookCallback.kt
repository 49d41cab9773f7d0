// Stand-in for the Facebook SDK's result callback and error (com.facebook.FacebookCallback,
// FacebookException).
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

class FacebookException(message: String?) : RuntimeException(message)
