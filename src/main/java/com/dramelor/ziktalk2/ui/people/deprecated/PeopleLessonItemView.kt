/*
 * A LinearLayout row that takes its parent's full width and wraps its height, filled by inflating
 * view_people_lesson_item into itself; it can only be built from code, since its sole constructor
 * takes just a Context.
 */
package com.dramelor.ziktalk2.ui.people.deprecated

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import com.dramelor.ziktalk2.R

class PeopleLessonItemView : LinearLayout {

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    private fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_people_lesson_item, this)
    }

}
