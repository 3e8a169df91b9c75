/*
 * Shows the latest four system messages in a fixed column of rows inside an inflated layout, with
 * the newest row at the bottom. setUpViews must run once after construction: until it has created
 * the rows and the AlphaAnimator, addMessage drops every message without showing it. Each new
 * message moves the stored row data up one row, drops the top row's data and restarts the
 * animator.
 */
package com.dramelor.ziktalk2.ui.call

import android.content.Context
import android.util.AttributeSet
import android.view.Choreographer
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.AlphaAnimator

class CallSystemMessageView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    lateinit var layout: LinearLayout
    /**
     * Holds the four rows from top to bottom, so index 3 always shows the newest message.
     */
    private val systemMessageItemViews = ArrayList<CallSystemMessageItemView>(4)
    private var animator: AlphaAnimator? = null

    init {
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.view_call_system_message, this)
        layout = findViewById(R.id.view_call_system_message_recycler)
    }

    /**
     * Adds four blank rows to the layout, then starts the animator and cancels it at once. Tapping
     * the view cancels the animator again.
     */
    fun setUpViews() {
        for (i in 0..3) {
            systemMessageItemViews.add(CallSystemMessageItemView(context).apply { showMessage("", "", null) })
            layout.addView(systemMessageItemViews[i])
        }
        animator = AlphaAnimator(this, Choreographer.getInstance(), 5f, 5f, 5000)
        animator?.start(false)
        animator?.cancel()
        setOnClickListener {
            animator?.cancel()
        }
    }

    fun showMessageResource(@StringRes messageResource: Int, profileImage: String? = null, userType: Int? = null) {
        val message = context.getString(messageResource)
        addMessage(message, profileImage, userType)
    }

    fun addMessage(message: String, profileImage: String? = null, userType: Int? = null) {
        if (animator == null)
            return
        if (systemMessageItemViews.isEmpty()) {
            return
        }

        // Shift every message up one slot; the newest one goes into the last slot.
        for (c in 0..3) {
            if (c == 3) {
                systemMessageItemViews[c].showMessage(message, profileImage, userType)
            } else {
                val viewNext = systemMessageItemViews[c + 1]
                systemMessageItemViews[c].showMessage(viewNext.mDataMessage, viewNext.mDataProfileImage, viewNext.mDataUserType)
            }
        }

        animator?.start(true)
    }

}
