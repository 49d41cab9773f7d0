/*
 * A ShareObject can only be made through its Builder, which collects the platform and the link and
 * passes them to a read-only object; either one stays null when its setter is never called.
 */
package com.prinoren.core.common.share

/** What to share and where: the platform ("FB") and the link. */
class ShareObject private constructor(private val sharePlatform: String?, private val shareUrl: String?) {
    fun getSharePlatform(): String? = sharePlatform

    fun getShareUrl(): String? = shareUrl

    class Builder {
        private var sharePlatform: String? = null
        private var shareUrl: String? = null

        fun sharePlatform(sharePlatform: String) = apply { this.sharePlatform = sharePlatform }

        fun shareUrl(shareUrl: String?) = apply { this.shareUrl = shareUrl }

        fun build() = ShareObject(sharePlatform, shareUrl)
    }
}
