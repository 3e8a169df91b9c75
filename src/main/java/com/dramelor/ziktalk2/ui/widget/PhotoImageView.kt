/*
 * Uses the crop frame as the pinch area and fits by covering rather than containing, so the base
 * class's limits keep the frame filled. setBounds only stores the image size and frame;
 * setImageSize or reset then places the image. rotate animates the angle while turn steps at once.
 * cropBitmap redraws the bitmap through the same matrix, shifted to the frame, and saveState and
 * restoreState copy the placement to and from PhotoImageViewData.
 */
package com.dramelor.ziktalk2.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.view.MotionEvent
import com.dramelor.ziktalk2.data.PhotoImageViewData
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Crop editor: the image always covers the crop frame set by setBounds; it can be moved, zoomed
 * and turned by 90 degrees, and cropBitmap cuts out what lies inside the frame.
 */
class PhotoImageView(context: Context, attrs: AttributeSet?) : ImagePinchView(context, attrs) {
    private val frame = RectF()

    /** True while a rotation runs; the image ignores touches meanwhile. */
    var mFlagAnimation = false

    override fun area() = frame

    /**
     * The larger of the two ratios, so both sides cover the frame: a 300x300 frame and a 600x400
     * image give 0.75, shown as 450x300.
     */
    override fun fitScale(area: RectF) = max(area.width() / (if (turn % 180 == 0) imageWidth else imageHeight),
        area.height() / (if (turn % 180 == 0) imageHeight else imageWidth))

    /** The image's size and the crop frame, in this view's coordinates. */
    fun setBounds(imageWidth: Float, imageHeight: Float, x: Float, y: Float, w: Float, h: Float) {
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        frame.set(x, y, x + w, y + h)
    }

    /** Turns the image 90 degrees to the left. */
    fun rotate() {
        if (mFlagAnimation) return
        mFlagAnimation = true
        // turn steps 0, 270, 180, 90, 0 at once, so limit and fitScale already use the new sides
        // while the angle is still animating.
        turn = (turn + 270) % 360
        ValueAnimator.ofFloat(degree, degree - 90).apply {
            duration = 200
            addUpdateListener {
                degree = it.animatedValue as Float
                updateMatrix()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Snaps to the same angle within 0..360: starting from 0, the animation ends
                    // at -90 and degree becomes 270.
                    degree = turn.toFloat()
                    mFlagAnimation = false
                    // The swapped sides may leave the frame partly uncovered, so limit runs after
                    // the turn.
                    limit()
                    updateMatrix()
                }
            })
        }.start()
    }

    /** Back to the unturned image fitted to the frame. */
    fun reset(width: Float, height: Float) {
        turn = 0
        degree = 0f
        setImageSize(width, height)
    }

    /** What of the bitmap lies inside the frame, at the bitmap's own resolution. */
    fun cropBitmap(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null || frame.isEmpty) return null
        // One output pixel per image pixel: a frame 300 wide at scale 0.75 gives 400 pixels. The
        // max(1, ...) keeps the size above zero.
        val out = Bitmap.createBitmap(max(1, (frame.width() / scale).roundToInt()),
            max(1, (frame.height() / scale).roundToInt()), Bitmap.Config.ARGB_8888)
        val matrix = matrix()
        // Moves the frame's corner to 0,0 and undoes the scale, which takes the bitmap's pixels to
        // match imageWidth by imageHeight.
        matrix.postTranslate(-frame.left, -frame.top)
        matrix.postScale(1 / scale, 1 / scale)
        Canvas(out).drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }

    fun saveState(data: PhotoImageViewData) {
        data.mPosX = posX
        data.mPosY = posY
        data.mZoomScale = scale
        data.mRotationIntDegree = turn
        data.mRotationDegree = degree
    }

    fun restoreState(data: PhotoImageViewData) {
        posX = data.mPosX
        posY = data.mPosY
        scale = data.mZoomScale
        turn = data.mRotationIntDegree
        degree = data.mRotationDegree
        // Only limit runs here; the restored placement shows once updateMatrix is called.
        limit()
    }

    /**
     * During a rotation every touch is consumed, and none reaches the pinch or drag code.
     */
    override fun onTouchEvent(event: MotionEvent) = mFlagAnimation || super.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (frame.isEmpty) return
        // Dims what falls outside the crop frame.
        canvas.save()
        canvas.clipRect(frame, Region.Op.DIFFERENCE)
        canvas.drawColor(0x99000000.toInt())
        canvas.restore()
    }
}
