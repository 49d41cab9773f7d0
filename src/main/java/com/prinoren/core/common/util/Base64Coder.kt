package com.prinoren.core.common.util

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Text to Base64 and back: compressAndEncode gzips the UTF-8 bytes first and decodeAndUnCompress
 * undoes it. noWrap leaves out the line breaks that Base64 puts every 76 characters otherwise.
 */
object Base64Coder {
    private fun flags(noWrap: Boolean) = if (noWrap) Base64.NO_WRAP else Base64.DEFAULT

    fun encodeString(s: String): String = Base64.encodeToString(s.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    fun compressAndEncode(data: String, noWrap: Boolean): String {
        val bytes = ByteArrayOutputStream()
        GZIPOutputStream(bytes).use { it.write(data.toByteArray(Charsets.UTF_8)) }
        return Base64.encodeToString(bytes.toByteArray(), flags(noWrap))
    }

    /** "" for null, blank or undecodable data. */
    fun decodeAndUnCompress(data: String?, noWrap: Boolean): String {
        if (data.isNullOrBlank()) return ""
        return try {
            val bytes = Base64.decode(data, flags(noWrap))
            GZIPInputStream(bytes.inputStream()).use { String(it.readBytes(), Charsets.UTF_8) }
        } catch (e: Exception) {
            MgLog.e("decodeAndUnCompress: ${e.message}")
            ""
        }
    }
}
