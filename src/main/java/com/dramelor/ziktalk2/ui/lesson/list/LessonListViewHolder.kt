/*
 * A plain holder that wraps one LessonListItemView row; the adapter casts itemView back to that
 * type when binding.
 */
package com.dramelor.ziktalk2.ui.lesson.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LessonListViewHolder(containerView: View) :
    RecyclerView.ViewHolder(containerView) {
    private val containerView: View = containerView
}
