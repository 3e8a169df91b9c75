/*
 * Shows a person's profile as a RecyclerView list. getItemViewType maps each PersonProfileInfo
 * subtype in infos to an integer, onCreateViewHolder builds the matching view for it, and
 * onBindViewHolder casts that view back to fill it from the item. One header view and its holder
 * are built with the adapter and reused. Attach and detach events go to callbacks the caller
 * supplies, and binding near the end of the list notifies an optional EndlessScrollListener.
 */
package com.dramelor.ziktalk2.ui.person

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.ui.feed.view.CommentView
import com.dramelor.ziktalk2.ui.feed.view.FeedView
import com.dramelor.ziktalk2.ui.view.NoPostingView
import com.dramelor.ziktalk2.ui.view.SeparatorView

class PersonProfileAdapter(
    private val context: AppCompatActivity,
    val infos: MutableList<PersonProfileInfo>,
    private val onAttachedToWindow: (PersonProfileViewHolder) -> Unit,
    private val onDetachedFromWindow: (PersonProfileViewHolder) -> Unit
)  : RecyclerView.Adapter<PersonProfileViewHolder>() {
    /**
     * Built once with the adapter, so callers can reach the header view directly; only the adapter
     * can reassign it.
     */
    var mainView = PersonProfileMainView(context)
        private set
    /**
     * Returned on every view type 0 request instead of a new holder, and marked non-recyclable so
     * RecyclerView never puts it in the recycled pool.
     */
    var mainHolder = PersonProfileViewHolder(mainView).apply {
        setIsRecyclable(false)
    }
        private set
    private var scrollListener: EndlessScrollListener? = null

    override fun onBindViewHolder(holder: PersonProfileViewHolder, position: Int) {
        ZLog.d("PersonProfileAdapter", "Adapter.onBindViewHolder : pos=$position")

        if(position < itemCount) {
            // Separator and no-posting items match no branch here, so their views stay as created.
            infos[position].let { item ->
                if(item is PersonProfileMainInfo) {
                    (holder.itemView as PersonProfileMainView).bindProfile(item.mData)
                } else if(item is PersonProfilePostingArticleInfo) {
                    (holder.itemView as FeedView).setPostData(item.mData)
                } else if(item is PersonProfilePostingCommentInfo) {
                    (holder.itemView as CommentView).bind(item.comment)
                }
            }
        }

        // Ask for more items when the bound position nears the end of the list
        if(position == itemCount - 5) {
            // With 20 items, binding position 15 calls onScroll(15); with fewer than 5 items the
            // target is negative and this never fires.
            scrollListener?.onScroll(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonProfileViewHolder {
        return when(viewType) {
            0 -> {
                // The same instance each time, bound to mainView.
                mainHolder
            }
            1 -> {
                PersonProfileViewHolder (
                    SeparatorView(context)
                )
            }
            2 -> {
                PersonProfileViewHolder(
                    FeedView(context, true) {

                    }
                )
            }
            3 -> {
                PersonProfileViewHolder(
                    CommentView(context)
                )
            }
            4 -> {
                PersonProfileViewHolder(NoPostingView(context))
            }
            else -> {
                // Reached by the -1 that getItemViewType returns for an unrecognised info subtype.
                throw AssertionError("Wrong Condition!")
            }
        }
    }

    override fun onViewAttachedToWindow(holder: PersonProfileViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Runs after RecyclerView's own handling and passes the holder on to the caller's
        // callback.
        onAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: PersonProfileViewHolder) {
        super.onViewDetachedFromWindow(holder)
        onDetachedFromWindow(holder)
    }

    /**
     * Until this is called, scrollListener is null and the near-end check in onBindViewHolder does
     * nothing.
     */
    fun setEndlessScrollListener(endlessScrollListener: EndlessScrollListener) {
        scrollListener = endlessScrollListener
    }

    override fun getItemCount(): Int {
        return infos.size
    }

    // 0: main, 1: separator, 2: article post, 3: comment post, 4: no posting, -1: unknown
    override fun getItemViewType(position: Int): Int {
        val info = infos[position]

        // Stays -1 for any subtype not listed below, and onCreateViewHolder rejects that value.
        var viewType = -1

        when(info) {
            is PersonProfileMainInfo -> {
                viewType = 0
            }

            is PersonProfileSeparatorInfo -> {
                viewType = 1
            }

            is PersonProfilePostingArticleInfo -> {
                viewType = 2
            }

            is PersonProfilePostingCommentInfo -> {
                viewType = 3
            }

            is PersonProfileNoPostingInfo -> {
                viewType = 4
            }

            else -> {}
        }

        return viewType
    }
}
