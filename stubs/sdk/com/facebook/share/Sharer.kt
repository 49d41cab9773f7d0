// Stand-in for the Facebook SDK's share result (com.facebook.share.Sharer.Result).
package com.facebook.share

interface Sharer {
    class Result(val postId: String?)
}
