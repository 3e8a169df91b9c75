/*
 * A plain holder that wraps one row view of the lesson detail list.
 */
package com.dramelor.ziktalk2.ui.lesson.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LessonDetailViewHolder (private val containerView: View) : RecyclerView.ViewHolder(containerView)
