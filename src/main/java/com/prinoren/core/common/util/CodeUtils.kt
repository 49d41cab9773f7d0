/*
 * createQRCode encodes the text with ZXing as UTF-8 with a one-module margin and copies the bit
 * matrix into an ARGB bitmap, logging and returning null when either step throws.
 */
package com.prinoren.core.common.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object CodeUtils {
    /** A black-on-white QR code of content, size pixels square; null when it can't be made. */
    fun createQRCode(content: String, size: Int): Bitmap? = try {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val width = matrix.width
        val height = matrix.height
        // Pixels run row by row, so index i is column i % width and row i / width; with width 3,
        // index 7 is column 1, row 2.
        val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) Color.BLACK else Color.WHITE }
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    } catch (e: Exception) {
        MgLog.e("createQRCode: ${e.message}")
        null
    }
}
