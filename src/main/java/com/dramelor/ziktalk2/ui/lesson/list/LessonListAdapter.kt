/*
 * Adapts a mutable list of LessonData to LessonListItemView rows. LessonListView fills items and
 * sends the change notices itself, while binding a row near the end asks the endless scroll
 * listener for the next page.
 */
package com.dramelor.ziktalk2.ui.lesson.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.data.LessonData

class LessonListAdapter(
    onButtonItem: (LessonData) -> Unit
) : RecyclerView.Adapter<LessonListViewHolder>() {
    val items: MutableList<LessonData> = mutableListOf()
    private var endlessScrollListener: EndlessScrollListener? = null
    val itemClickListener: (LessonData) -> Unit = onButtonItem

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: LessonListViewHolder, position: Int) {
        if (position < itemCount)
            (holder.itemView as LessonListItemView).bind(items[position])
        // Fires when the row five from the end is bound, so with 9 items that is position 4; with
        // fewer than 5 items it never fires.
        if (position == itemCount - 5)
            endlessScrollListener?.onScroll(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonListViewHolder {
        return LessonListViewHolder(LessonListItemView(parent.context).apply {
            clickListener = { itemClickListener(it) }
        })
    }

    fun setEndlessScrollListener(endlessScrollListener: EndlessScrollListener) {
        this.endlessScrollListener = endlessScrollListener
    }

}
