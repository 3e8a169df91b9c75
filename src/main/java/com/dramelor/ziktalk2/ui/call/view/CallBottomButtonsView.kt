/*
 * A bar with a lesson button and a chat button whose labels, enabled state, text colour and click
 * callbacks are all set by the owning screen.
 */
package com.dramelor.ziktalk2.ui.call.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.R

class CallBottomButtonsView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private lateinit var lessonButton: Button
    private lateinit var chatButton: Button

    init {
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.view_call_bottom_buttons, this)
        lessonButton = findViewById(R.id.uiLesson)
        chatButton = findViewById(R.id.uiChatRoom)
    }

    fun setChatText(resId: Int) {
        chatButton.setText(resId)
    }

    fun setChatText(message: String) {
        chatButton.text = message
    }

    fun setLessonText(resId: Int) {
        lessonButton.setText(resId)
    }

    fun setLessonText(message: String) {
        lessonButton.text = message
    }

    /**
     * isLessonButton picks the target, so false disables or enables the chat button. The text
     * colour follows the state just set: white when enabled, the tab_disable colour otherwise.
     */
    fun setLessonEnabled(isLessonButton: Boolean, isLessonEnabled: Boolean) {
        val button = if (isLessonButton) lessonButton else chatButton
        button.isEnabled = isLessonEnabled
        button.setTextColor(if (button.isEnabled) Color.WHITE else ContextCompat.getColor(context, R.color.tab_disable))
    }

    /**
     * Each call replaces both listeners.
     */
    fun setOnButtonListener(lesson: () -> Unit, chat: () -> Unit) {
        lessonButton.setOnClickListener { lesson() }
        chatButton.setOnClickListener { chat() }
    }

}
