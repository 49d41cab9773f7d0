package com.prinoren.core.common.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL

object BitmapUtils {
    /** Downloads and decodes an image; blocks, so it is called off the main thread. null on failure. */
    fun loadBitmapFromUrl(url: String): Bitmap? = try {
        URL(url).openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        MgLog.e("loadBitmapFromUrl $url: ${e.message}")
        null
    }
}
