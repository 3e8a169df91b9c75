/*
 * Draws its children first. Then, if the mask width and height are both positive, it lays a
 * dimming overlay over the whole frame with the mask rectangle cut out. The mMask fields are plain
 * public values with no setters, so changing them does not by itself trigger a redraw. Each
 * qualifying draw allocates two bitmaps and recycles them before returning.
 */
package com.dramelor.ziktalk2.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.FrameLayout

//alphamask 안에 들어가는 view 지정
class AlphaMaskFrame(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    /**
     * Translucent black with alpha 0x70 out of 0xFF.
     */
    private val maskColor = Color.parseColor("#70000000")
    //alphamask 지정한 부분의 위치와 크기
    var mMaskX = 0f
    var mMaskY = 0f
    var mMaskW = 0f
    var mMaskH = 0f

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        if (mMaskW > 0 && mMaskH > 0) {

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val alphaBitmapCanvas = Canvas(bitmap)

            alphaBitmapCanvas.drawColor(maskColor)

            // Bitmap sizes and offsets must be whole pixels, so each value is rounded. For
            // example, a width of 120.6 becomes 121.
            val x = Math.round(mMaskX)
            val y = Math.round(mMaskY)
            val w = Math.round(mMaskW)
            val h = Math.round(mMaskH)

            val guideBitmap =
                Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

            val paint = Paint()
            paint.isFilterBitmap = false

            alphaBitmapCanvas.drawBitmap(bitmap, 0f, 0f, Paint())
            paint.xfermode =
                PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            // guideBitmap is newly created and fully transparent. DST_IN keeps overlay pixels only
            // in proportion to its alpha, so the w×h rectangle at (x, y) is cleared and the
            // children show through there undimmed.
            alphaBitmapCanvas.drawBitmap(guideBitmap, x.toFloat(), y.toFloat(), paint)

            paint.xfermode = null
            canvas.drawBitmap(bitmap, 0f, 0f, Paint())

            // Both bitmaps are created on every draw, so they are recycled here rather than kept.
            guideBitmap.recycle()
            bitmap.recycle()
        }
    }
}
