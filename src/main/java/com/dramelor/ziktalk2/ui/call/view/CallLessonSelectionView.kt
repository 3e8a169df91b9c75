/*
 * Hosts a lesson list panel that hides itself with GONE when the background or cancel button is
 * tapped, or when a lesson is picked. setStartLessonListener connects the list's selection to a
 * callback that receives the lesson id. The setVisibility override logs each show or hide.
 */
package com.dramelor.ziktalk2.ui.call.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.ui.lesson.list.LessonListView
import com.google.gson.Gson

class CallLessonSelectionView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    init {
        initViews()
    }

    private lateinit var backgroundButton: Button
    private lateinit var titleView: TextView
    private lateinit var lessonView: LessonListView
    private lateinit var cancelButton: Button

    private fun initViews() {
        inflate(context, R.layout.view_call_lesson_selection, this)
        backgroundButton = findViewById(R.id.uiAlphaBG_Call)
        titleView = findViewById(R.id.uiLessonSelectionTitle)
        lessonView = findViewById<LessonListView>(R.id.activity_call_view_lesson)
        cancelButton = findViewById(R.id.uiCancelLessonSelection)

        backgroundButton.setOnClickListener {
            visibility = View.GONE
        }
        cancelButton.setOnClickListener {
            visibility = View.GONE
        }
        lessonView = findViewById<LessonListView>(R.id.activity_call_view_lesson)
    }

    /**
     * Picking a lesson logs it as JSON and passes its id on only when it is non-null. The panel is
     * hidden either way, so a lesson without an id closes the panel without calling the callback.
     */
    fun setStartLessonListener(
        lessonDataId: (LessonId: String) -> Unit
    ) {
        lessonView.initView {
            ZLog.d(TAG, Gson().toJson(it))
            it.id?.let { LessonId ->
                lessonDataId.invoke(LessonId)
            }
            visibility = View.GONE
        }
    }

    /**
     * Runs for every visibility change, including the GONE set by the click handlers, and logs
     * after the superclass has applied the change.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        val isVisible = visibility == View.VISIBLE
        ZLog.d(TAG, "setVisibility is VISIBLE : $isVisible")
    }

    companion object {
        private const val TAG = "CallLessonSelectionView"
    }
}
