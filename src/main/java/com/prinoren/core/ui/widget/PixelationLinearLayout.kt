package com.prinoren.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.LinearLayout

/** A LinearLayout whose background and children are drawn the pixel-art way. */
open class PixelationLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    override fun draw(canvas: Canvas) = PixelationTextView.drawPixelated(canvas) { super.draw(it) }
}
