/*
 * Feeds a RecyclerView with one post header at position 0 followed by comment rows. mDatas sets
 * the item count and supplies the comments; its first slot is counted but never read, because the
 * header comes from postData instead. Binding a row near the end asks the endless scroll listener
 * to load more.
 */
package com.dramelor.ziktalk2.ui.feed.detail

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.data.CommentData2
import com.dramelor.ziktalk2.data.PostData
import com.dramelor.ziktalk2.ui.feed.view.CommentView
import com.dramelor.ziktalk2.ui.feed.view.FeedView

class FeedDetailAdapter(
    private val activity: AppCompatActivity,
    private val fragment: FeedDetailFragment?,
    private var postData: PostData?,
    val mDatas: ArrayList<Any>,
    val itemOnClickListener: (CommentData2) -> Unit) : RecyclerView.Adapter<FeedDetailViewHolder>() {

    /**
     * Optional; while it is unset, binding never triggers a load-more call.
     */
    private var endlessScrollListener: EndlessScrollListener? = null
    fun lastPosition(): Int {
        return itemCount - 1
    }

    /**
     * Positions from 1 on must hold CommentData2, or the cast throws. Example: with 20 items,
     * binding position 15 calls onScroll(15); with fewer than five items no position matches, so
     * it never fires.
     */
    override fun onBindViewHolder(holder: FeedDetailViewHolder, position: Int) {

        if (position == 0) {
            if (postData != null) {
                val feedView = holder.itemView as FeedView
                feedView.setPostData(postData!!)
            }
        } else {
            if (position < itemCount) {
                val comment = mDatas[position] as CommentData2

                val commentView = holder.itemView as CommentView
                commentView.bind(comment, fragment)
            }
        }

        if (position == itemCount - 5 && endlessScrollListener != null) {
            endlessScrollListener!!.onScroll(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedDetailViewHolder {

        when (viewType) {
            0 -> {
                val feedView = FeedView(activity, compact = false, withComment = false) { }
                feedView.setCommentButtonVisible(true)
                return FeedDetailViewHolder(feedView)
            }

            1 -> {
                val commentView = CommentView(activity)
                // The comment is read from the view at click time, so a recycled view reports the
                // comment it currently shows; a view without comment data ignores the click.
                commentView.setOnClickListener {
                    val clickedView = it as CommentView
                    clickedView.mCommentData?.let { commentData -> itemOnClickListener(commentData) }
                }
                return FeedDetailViewHolder(commentView)
            }

            else -> throw AssertionError("Wrong Condition!")
        }
    }

    fun setEndlessScrollListener(endlessScrollListener: EndlessScrollListener) {
        this.endlessScrollListener = endlessScrollListener
    }

    /**
     * Does not notify the adapter, so the header shows the new post only on its next bind.
     */
    fun setPostData(postData: PostData?) {
        this.postData = postData
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }
}
