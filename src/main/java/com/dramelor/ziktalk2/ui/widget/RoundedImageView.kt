/*
 * Clips the image view's drawing to its full bounds with corners rounded by 5dp, converted to
 * pixels with the display metrics.
 */
package com.dramelor.ziktalk2.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView

class RoundedImageView(context: Context, attrs: AttributeSet) : ImageView(context, attrs) {

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        val radius =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics)
        val path = Path()
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW)
        // The clip must be set before super.onDraw so the image draws only inside the rounded
        // path; the path is rebuilt every draw so it follows the current size.
        canvas.clipPath(path)
        super.onDraw(canvas)
    }

}
