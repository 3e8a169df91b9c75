/*
 * Places an image in the view through a matrix built from a centre position, a scale and a
 * rotation angle. The fitted scale is the floor and four times it is the ceiling. Pinching scales
 * around the fingers' focus and one finger drags; after each change, limit pulls scale and
 * position back into range before updateMatrix applies them. Nothing is placed until setImageSize
 * has a non-empty size and the area is non-empty. Subclasses change the area and the fit rule.
 */
package com.dramelor.ziktalk2.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

/**
 * Shows an image fitted to an area (the whole view here); two fingers zoom it up to four times the
 * fitted size and one finger moves it, always keeping the area covered where the image is larger.
 */
open class ImagePinchView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    protected var imageWidth = 0f
    protected var imageHeight = 0f
    // Image centre in view coordinates, scale from image pixels, drawn and settled rotation.
    protected var posX = 0f
    protected var posY = 0f
    protected var scale = 1f
    protected var degree = 0f
    protected var turn = 0
    /**
     * Last pointer position, so each move adds only the change since the previous event.
     */
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val old = scale
            scale *= detector.scaleFactor
            limitScale()
            // Keeps the point under the fingers fixed, using the clamped scale. For example, with
            // focus 100 and centre 200, going from scale 1 to 2 moves the centre to 300.
            posX = detector.focusX + (posX - detector.focusX) * scale / old
            posY = detector.focusY + (posY - detector.focusY) * scale / old
            limit()
            updateMatrix()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    protected open fun area() = RectF(0f, 0f, width.toFloat(), height.toFloat())

    /** The scale at which the image, as turned, fits inside the area. */
    protected open fun fitScale(area: RectF) = min(area.width() / shownWidth(), area.height() / shownHeight())

    /**
     * turn is a multiple of 90. At 90 or 270 the sides swap, so a 600x400 image is treated as
     * 400x600.
     */
    private fun shownWidth() = if (turn % 180 == 0) imageWidth else imageHeight

    private fun shownHeight() = if (turn % 180 == 0) imageHeight else imageWidth

    /**
     * False before the first size or layout; the methods that need the fit then do nothing.
     */
    private fun ready() = imageWidth > 0 && imageHeight > 0 && !area().isEmpty

    /** Takes the image's size and shows it fitted and centred in the area. */
    fun setImageSize(width: Float, height: Float) {
        imageWidth = width
        imageHeight = height
        if (!ready()) return
        val area = area()
        scale = fitScale(area)
        posX = area.centerX()
        posY = area.centerY()
        updateMatrix()
    }

    /** Takes a new size for the shown image, keeping the zoom the user chose. */
    fun updateImageSize(width: Float, height: Float) {
        // The zoom is kept as a ratio to the fit, so twice the fitted size stays twice for the new
        // size; with no fit yet, the ratio is 1.
        val zoom = if (ready()) scale / fitScale(area()) else 1f
        imageWidth = width
        imageHeight = height
        if (!ready()) return
        scale = fitScale(area()) * zoom
        limit()
        updateMatrix()
    }

    private fun limitScale() {
        val min = fitScale(area())
        // An image 1000 wide in an area 500 wide (fit 0.5) may be scaled from 0.5 to 2.
        scale = scale.coerceIn(min, min * 4)
    }

    /** Keeps the zoom in range and the image over the area (centred on it where it is smaller). */
    protected fun limit() {
        if (!ready()) return
        limitScale()
        val area = area()
        posX = clamp(posX, shownWidth() * scale, area.left, area.right)
        posY = clamp(posY, shownHeight() * scale, area.top, area.bottom)
    }

    /**
     * An image smaller than the area is centred. A larger one may move only until an edge would
     * come inside: for area 0..1000 and size 1500, the centre stays within 250..750.
     */
    private fun clamp(pos: Float, size: Float, low: Float, high: Float) =
        if (size <= high - low) (low + high) / 2 else pos.coerceIn(high - size / 2, low + size / 2)

    /** The image-to-view matrix for the current position, scale and rotation. */
    protected fun matrix() = Matrix().apply {
        // The order matters: move the image centre to the origin, rotate by degree, scale, then
        // move to posX, posY. Rotating about the image centre is what keeps posX, posY its centre.
        postTranslate(-imageWidth / 2, -imageHeight / 2)
        postRotate(degree)
        postScale(scale, scale)
        postTranslate(posX, posY)
    }

    fun updateMatrix() {
        imageMatrix = matrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new view size refits the image from scratch and drops any zoom or move.
        setImageSize(imageWidth, imageHeight)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees every event first, so isInProgress is already up to date when the drag
        // code checks it.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            // Drags only with one finger and no pinch in progress, so the two gestures never both
            // move the image.
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                posX += event.x - lastX
                posY += event.y - lastY
                lastX = event.x
                lastY = event.y
                limit()
                updateMatrix()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The finger that stays down goes on moving the image from where it is.
                val stays = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(stays)
                lastY = event.getY(stays)
            }
        }
        // Always claims the touch, so the rest of the gesture keeps coming here.
        return true
    }
}
