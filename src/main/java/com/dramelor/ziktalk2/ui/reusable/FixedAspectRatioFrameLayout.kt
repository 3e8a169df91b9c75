/*
 * Forces a frame layout to a fixed aspect ratio. One side comes from the parent's measure spec,
 * the other is derived from ratio attributes, and both go to the superclass as EXACTLY specs.
 */
package com.dramelor.ziktalk2.ui.reusable

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.dramelor.ziktalk2.R

class FixedAspectRatioFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var ratioWidth = 0
    private var ratioHeight = 0
    private var matchWidth = false

    init {
        loadAttributes(context, attrs)
    }

    @SuppressLint("Recycle")
    private fun loadAttributes(context: Context?, attrs: AttributeSet?) {
        if (context != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout)

            if (typedArray != null) {
                // default aspect ratio is 4:3
                ratioWidth = typedArray.getInt(1, 4)
                ratioHeight = typedArray.getInt(0, 3)
                // Defaults to true, so width drives height unless the attribute says otherwise.
                matchWidth = typedArray.getBoolean(2, true)
                typedArray.recycle()
            }

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the sizes of the incoming specs are used; their modes are ignored.
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)

        // Integer math truncates: width 1001 at 4:3 gives 3003 / 4 = 750. With matchWidth false,
        // height 600 gives width 600 * 4 / 3 = 800.
        if (matchWidth) {
            height = width * ratioHeight / ratioWidth
        } else {
            width = height * ratioWidth / ratioHeight
        }

        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
