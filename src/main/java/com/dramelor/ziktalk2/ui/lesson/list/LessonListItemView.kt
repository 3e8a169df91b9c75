/*
 * Builds one lesson row from view_lesson_item, shows a lesson's image, title and description, and
 * reports taps on its background button with the lesson last bound. bind stores the lesson and
 * fills the views through findCachedViewById, which keeps each child it finds in a map so that
 * later binds of a recycled row skip the lookup.
 */
package com.dramelor.ziktalk2.ui.lesson.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.LessonData
import com.github.siyamed.shapeimageview.RoundedImageView
import com.bumptech.glide.Glide

class LessonListItemView(context: Context) : LinearLayout(context) {
    lateinit var mLessonData: LessonData
    lateinit var backgroundButton: Button
    var clickListener: ((LessonData) -> Unit)? = null
    private val viewCache = hashMapOf<Int, View>()

    init {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.view_lesson_item, this)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        backgroundButton = findViewById(R.id.view_lesson_item_button_background)
        backgroundButton.setOnClickListener {
            // mLessonData is lateinit, so a tap only works once bind has run for this row.
            clickListener?.invoke(mLessonData)
        }
    }

    fun findCachedViewById(id: Int): View? {
        val cachedView: View? = viewCache[id]
        if (cachedView == null) {
            val findViewById: View? = findViewById(id)
            if (findViewById == null) {
                // Misses are not cached, so a missing id is searched again on every call and gives
                // null.
                return cachedView
            }
            viewCache[id] = findViewById
            return findViewById
        }
        return cachedView
    }

    fun bind(lessonData: LessonData) {
        this.mLessonData = lessonData

        Glide.with(context)
            .load(lessonData.image)
            .into(findCachedViewById(R.id.uiImageBG) as RoundedImageView)

        (findCachedViewById(R.id.uiTitle) as TextView).text = mLessonData.title

        (findCachedViewById(R.id.uiDescription) as TextView).text = mLessonData.desc
    }

}
