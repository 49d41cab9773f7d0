/*
 * A text view that draws with anti-aliasing and bitmap filtering cleared, for hard pixel edges.
 * Its companion holds the drawing helper that the other Pixelation views also use.
 */
package com.prinoren.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

/** Text drawn the pixel-art way: no anti-aliasing, no bitmap smoothing. */
open class PixelationTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Legacy mode separates block-level elements with blank lines.
     */
    fun setHtml(html: String) {
        text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    override fun draw(canvas: Canvas) = drawPixelated(canvas) { super.draw(it) }

    internal companion object {
        /**
         * Clears both flags (the first argument) and sets none (0) on each paint drawn while the
         * filter is installed.
         */
        private val PIXEL_FILTER = PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG, 0)

        /**
         * The canvas's previous filter is saved and put back, because the same canvas goes on to
         * draw other views after this one.
         */
        fun drawPixelated(canvas: Canvas, draw: (Canvas) -> Unit) {
            val old = canvas.drawFilter
            canvas.drawFilter = PIXEL_FILTER
            draw(canvas)
            canvas.drawFilter = old
        }
    }
}
