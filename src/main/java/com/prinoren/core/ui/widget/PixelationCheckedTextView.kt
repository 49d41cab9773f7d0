/*
 * A checked text view whose whole draw pass runs under PixelationTextView's filter, which clears
 * anti-aliasing and bitmap filtering for everything drawn.
 */
package com.prinoren.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckedTextView

/** A CheckedTextView drawn the pixel-art way. */
open class PixelationCheckedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatCheckedTextView(context, attrs) {

    override fun draw(canvas: Canvas) = PixelationTextView.drawPixelated(canvas) { super.draw(it) }
}
