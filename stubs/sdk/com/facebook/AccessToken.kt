// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): the token of the
// signed-in user and that user's Facebook id; the current one is set by login and cleared by logOut.
package com.facebook

class AccessToken(val token: String, val userId: String) {
    companion object {
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        @JvmStatic
        fun setCurrentAccessToken(token: AccessToken?) {
            current = token
        }
    }
}
