/*
 * Inflates a row of change, refresh and quit buttons into this layout and forwards each click to a
 * callback the caller supplies. setOnButtonListener must be called after construction, and until
 * it is, clicks do nothing.
 */
package com.dramelor.ziktalk2.ui.call.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramelor.ziktalk2.R

class CallLessonButtonsView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    /**
     * The init block sits above the lateinit fields, which only works because those fields have no
     * initializers; giving them one would overwrite what initViews assigns.
     */
    init {
        initViews()
    }

    private lateinit var changeButton: Button
    private lateinit var refreshButton: Button
    private lateinit var quitButton: Button

    private fun initViews() {
        inflate(context, R.layout.view_call_lesson_buttons, this)
        changeButton = findViewById(R.id.uiChangeLesson)
        refreshButton = findViewById(R.id.uiRefreshLesson)
        quitButton = findViewById(R.id.uiQuitLesson)
    }

    fun setOnButtonListener(
        change: () -> Unit,
        refresh: () -> Unit,
        quit: () -> Unit
    ) {
        changeButton.setOnClickListener {
            change.invoke()
        }
        refreshButton.setOnClickListener {
            refresh.invoke()
        }
        quitButton.setOnClickListener {
            quit.invoke()
        }
    }

}
