/*
 * Feeds a RecyclerView from a flat items list, which FeedListViewInner fills with post entries and
 * separator entries. Each entry type maps to a view type: separators get a SeparatorView, and
 * articles get a full-size FeedView bound to the post's data. Binding near the end of the list
 * calls the endless scroll listener so the owner can load the next page. A FeedView's removal
 * callback drops its post from the list.
 */
package com.dramelor.ziktalk2.ui.feed.list

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.ui.feed.view.FeedView
import com.dramelor.ziktalk2.ui.view.SeparatorView

class FeedListViewAdapter(
    private val activity: AppCompatActivity,
    private val endlessScrollListener: EndlessScrollListener
) : RecyclerView.Adapter<FeedListViewViewHolder>() {
    val items = ArrayList<FeedInfo>()

    /**
     * Drops the first article whose post id matches and notifies only that position; an empty id,
     * or an id not in the list, changes nothing.
     */
    private fun removeArticleById(postId: String) {
        if (postId == "") return

        var removeIndex = -1
        for (i in 0 until items.size) {
            val item = items[i]
            if (item is FeedArticleInfo) {
                if (item.mData.id == postId) {
                    removeIndex = i
                    break
                }
            }
        }
        if (removeIndex >= 0) {
            items.removeAt(removeIndex)
            notifyItemRemoved(removeIndex)
        }
    }

    override fun onBindViewHolder(holder: FeedListViewViewHolder, position: Int) {
        if (position < itemCount) {
            val item = items[position]
            if (item is FeedArticleInfo) {
                val feedView = holder.itemView as FeedView
                feedView.setPostData(item.mData)
            }
        }

        // Ask for more posts once the list is five items from its end
        if (position == itemCount - 5) {
            // With 5 posts the list holds 9 entries, counting the separators, so binding position
            // 4 triggers this; a list of fewer than 5 entries never triggers it here.
            endlessScrollListener.onScroll(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedListViewViewHolder {
        return when (viewType) {
            VIEW_TYPE_SEPARATOR -> {
                FeedListViewViewHolder(SeparatorView(activity))
            }
            VIEW_TYPE_FEED -> {
                FeedListViewViewHolder(
                    FeedView(
                        activity,
                        compact = false,
                        removedListener = ::removeArticleById
                    )
                )
            }
            else -> {
                // Reached when getItemViewType returns -1, that is, for any FeedInfo that is
                // neither a separator nor an article.
                throw AssertionError("Wrong Condition!")
            }
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is FeedSeparatorInfo -> {
                VIEW_TYPE_SEPARATOR
            }
            is FeedArticleInfo -> {
                VIEW_TYPE_FEED
            }
            else -> -1
        }
    }

    companion object {
        private const val VIEW_TYPE_SEPARATOR = 0
        private const val VIEW_TYPE_FEED = 1
    }
}
