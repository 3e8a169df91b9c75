/*
 * Shows a rounded profile photo with a border and an optional online-status mark. The constructor
 * inflates the layout and reads radius, border and mark values from XML attributes into fields.
 * The setters and update methods then push those fields onto the RoundedImageView and the mark
 * ImageView. drawableStateChanged reapplies every field through updateAll, so a field assigned
 * directly takes effect on the next drawable state change. Child views are found through
 * findCachedView, which keeps the first findViewById result per id.
 */
package com.dramelor.ziktalk2.ui.reusable

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.dramelor.ziktalk2.R
import com.github.siyamed.shapeimageview.RoundedImageView
import com.dramelor.ziktalk2.andre.Utils

class CommonProfileImageView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Created on first use; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null
    private var radiusTopLeft: Float = 0.toFloat()
    private var radiusTopRight: Float = 0.toFloat()
    private var radiusBottomLeft: Float = 0.toFloat()
    private var radiusBottomRight: Float = 0.toFloat()
    /**
     * Border width in pixels; it is stored as a Float but applied to the photo as an Int, so 2.7
     * becomes 2.
     */
    var mBorderWeight: Float = 0.toFloat()
    var mBorderColor: Int = DEFAULT_BORDER_COLOR
    var mOnlineStatusMarkSrc: Drawable? = null
    /**
     * Reassigned in onViewAdded each time a child view is added to this layout.
     */
    lateinit var photo: ImageView

    private var defaultRadius: Int = 0

    init {
        loadAttributes(context, attrs)
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        photo = findCachedView(R.id.uiPhoto) as RoundedImageView
    }

    /**
     * Stores the color and applies it to the photo at once; setBorderWeight below does the same
     * for width.
     */
    fun setBorderColor(color: Int) {
        mBorderColor = color
        updatePhotoBorderColor()
    }

    fun setBorderWeight(weight: Float) {
        mBorderWeight = weight
        updateBorderWeight()
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }

    @SuppressLint("CustomViewStyleable")
    fun loadAttributes(context: Context, attrs: AttributeSet?) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_common_profile_image, this)
        // load the styled attributes and set their properties
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ProfileImageView)

        // The default radius falls back to 5 dp converted by Utils.dpToPx, and each corner radius
        // falls back to that default in turn.
        defaultRadius = attributes.getDimensionPixelSize(2,
                Utils.dpToPx(5))

        radiusTopLeft = attributes.getDimensionPixelSize(4,
                defaultRadius).toFloat()
        radiusTopRight = attributes.getDimensionPixelSize(6,
                defaultRadius).toFloat()
        radiusBottomLeft = attributes.getDimensionPixelSize(3,
                defaultRadius).toFloat()
        radiusBottomRight = attributes.getDimensionPixelSize(5,
                defaultRadius).toFloat()
        // Any negative corner radius throws IllegalArgumentException, so construction fails.
        if (radiusTopLeft < 0 || radiusTopRight < 0 || radiusBottomLeft < 0 || radiusBottomRight < 0) {
            throw IllegalArgumentException("radius values cannot be negative.")
        }

        // Border width defaults to 0 pixels and is also rejected when negative.
        mBorderWeight = attributes.getDimensionPixelSize(1,
                0).toFloat()
        if (mBorderWeight < 0) {
            throw IllegalArgumentException("border width cannot be negative.")
        }

        mBorderColor = attributes.getColor(0,
                DEFAULT_BORDER_COLOR)

        // Null when the attribute is absent, which hides the mark on the next
        // updateOnlineStatusMark.
        mOnlineStatusMarkSrc = attributes.getDrawable(7)

        attributes.recycle()
    }

    /**
     * Runs on every drawable state change and pushes radius, width, color and mark back onto the
     * child views.
     */
    private fun updateAll() {
        updateRadius()
        updateBorderWeight()
        updatePhotoBorderColor()
        updateOnlineStatusMark()
    }

    fun updateRadius() {
        (findCachedView(R.id.uiPhoto) as RoundedImageView).radius = defaultRadius
    }

    fun updatePhotoBorderColor() {
        (findCachedView(R.id.uiPhoto) as RoundedImageView).setBorderColor(mBorderColor)
    }

    fun updateBorderWeight() {
        (findCachedView(R.id.uiPhoto) as RoundedImageView).borderWidth = mBorderWeight.toInt()
    }

    /**
     * Status 1 selects the online drawable and 2 the busy drawable; null or any other byte clears
     * the mark, so the mark view becomes GONE.
     */
    fun setOnlineStatusMarkImageBy(status: Byte?) {
        mOnlineStatusMarkSrc = when (status) {
            1.toByte() -> {
                ResourcesCompat.getDrawable(resources, R.drawable.online_status_mark_online, null)
            }
            2.toByte() -> {
                ResourcesCompat.getDrawable(resources, R.drawable.online_status_mark_busy, null)
            }
            else -> {
                null
            }
        }

        updateOnlineStatusMark()
    }

    /**
     * A non-null drawable shows the mark; null hides it with GONE, which also frees its space in
     * layout.
     */
    fun updateOnlineStatusMark() {
        if (mOnlineStatusMarkSrc != null) {
            (findCachedView(R.id.uiOnlineStatusMark) as ImageView).setImageDrawable(mOnlineStatusMarkSrc)
            (findCachedView(R.id.uiOnlineStatusMark) as ImageView).visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.uiOnlineStatusMark) as ImageView).visibility = View.GONE
        }

        (findCachedView(R.id.uiOnlineStatusMark) as ImageView).setImageDrawable(mOnlineStatusMarkSrc)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        updateAll()
    }

    companion object {
        /**
         * Gray used when the border color attribute is absent.
         */
        private val DEFAULT_BORDER_COLOR = Color.rgb(178, 178, 178)
    }
}
