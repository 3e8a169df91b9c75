/*
 * Loads the feed page by page through Nexus and shows it in a RecyclerView with swipe-to-refresh
 * and an empty-state panel. initView must run after construction: it finds the children, builds
 * the adapter with a debounced load trigger and starts the first load. loadPosts keeps its state
 * in the shared request pack: the packet's pin marks the next page, isLoading keeps one request in
 * flight, and isHasMore stops paging. Results pass through the cache manager and then replace or
 * extend the adapter's items.
 */
package com.dramelor.ziktalk2.ui.feed.list

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.PostData
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager

class FeedListViewInner : ConstraintLayout {
    private val requestPack = FeedListViewRequestPack()
    private lateinit var uiSwipeRefresh: SwipeRefreshLayout
    private lateinit var uiContainerEmpty: View
    private lateinit var uiListPosts: RecyclerView
    private lateinit var adapter: FeedListViewAdapter

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_feed_list_inner, this)
    }

    private fun updateEmptyState() {
        if (adapter.items.isEmpty()) {
            uiListPosts.visibility = GONE
            uiContainerEmpty.visibility = VISIBLE
        } else {
            uiContainerEmpty.visibility = GONE
            uiListPosts.visibility = VISIBLE
        }
    }

    fun refresh(show: Boolean) {
        uiSwipeRefresh.isRefreshing = show
        loadPosts(true)
    }

    fun loadPosts(resetAll: Boolean) {
        // Paging stops once the server reports no more pages, but a reset always goes through,
        // since resetPacket sets isHasMore back to true.
        if (!resetAll && !requestPack.isHasMore) return
        if (resetAll) requestPack.resetPacket()
        if (requestPack.isLoading) return
        requestPack.isLoading = true
        val sentPin = requestPack.packet.pin
        Nexus.getValuedPosts(requestPack.packet, OnResultListener {
            requestPack.isLoading = false
            // A refresh during this request cleared the pin; this page is dropped and the first
            // page is asked for instead.
            if (requestPack.packet.pin != sentPin) {
                loadPosts(false)
                return@OnResultListener
            }
            uiSwipeRefresh.isRefreshing = false
            when (it.error) {
                0 -> Unit
                // A 404 marks the end of the feed: paging stops but the shown posts stay. Other
                // errors leave isHasMore as it is, so a later scroll can try again.
                404 -> {
                    requestPack.isHasMore = false
                    updateEmptyState()
                    return@OnResultListener
                }
                else -> {
                    updateEmptyState()
                    return@OnResultListener
                }
            }
            // A null pin means this was a first-page request, so its posts replace the list; a set
            // pin appends them instead.
            val isAppendMode = (requestPack.packet.pin != null)
            requestPack.packet.pin = it.pin
            requestPack.isHasMore = it.more == 1
            it.posts = G.cacheManager.updateGetMaster(it.posts)
            if (!isAppendMode) {
                setPosts(it.posts)
            } else {
                appendPosts(it.posts)
            }
            // Asks for the next page at once when this one came back short, for example 3 posts
            // against a count of 7, so the list fills without waiting for a scroll.
            if (requestPack.isHasMore && (it.posts == null || it.posts.size < requestPack.packet.count)) {
                loadPosts(false)
            }
        }, OnResultListener {
            requestPack.isLoading = false
            if (requestPack.packet.pin != sentPin) {
                loadPosts(false)
                return@OnResultListener
            }
            uiSwipeRefresh.isRefreshing = false
            updateEmptyState()
        })
    }

    fun setPosts(posts: List<PostData>) {
        val items = adapter.items
        items.clear()
        // Puts a separator only between posts: 3 posts give post, separator, post, separator,
        // post, so n posts make 2n-1 entries.
        for (i in posts.indices) {
            if (i > 0) items.add(FeedSeparatorInfo())
            items.add(FeedArticleInfo(posts[i]))
        }
        adapter.notifyDataSetChanged()

        updateEmptyState()
    }

    fun appendPosts(posts: List<PostData>) {
        val items = adapter.items
        for (post in posts) {
            val start = items.size
            // A separator goes first only when the list is not empty, and the notify covers just
            // the one or two new entries; appending to 5 entries inserts at positions 5 and 6.
            if (items.size > 0) items.add(FeedSeparatorInfo())
            items.add(FeedArticleInfo(post))
            adapter.notifyItemRangeInserted(start, items.size - start)
        }

        updateEmptyState()
    }

    fun initView(activity: AppCompatActivity) {
        uiListPosts = findViewById(R.id.view_feed_list_inner_list)
        uiSwipeRefresh = findViewById(R.id.view_feed_list_inner_swipe)
        uiContainerEmpty = findViewById(R.id.view_feed_list_inner_layout_empty)

        uiSwipeRefresh.setOnRefreshListener { refresh(true) }

        val scrollListener = object : EndlessScrollListener {
            private var lastLoadTime: Long = 0L

            // Ignores load requests that come within 10 ms of the previous one
            override fun onScroll(page: Int): Boolean {
                val cur = System.currentTimeMillis()
                if (cur - lastLoadTime > 10) {
                    lastLoadTime = cur
                    loadPosts(false)
                }
                return true
            }
        }
        adapter = FeedListViewAdapter(activity, scrollListener)
        uiListPosts.adapter = adapter
        // Keeps up to 5 off-screen item views ready, and the layout manager is given 360 dp, in
        // pixels, as extra layout space.
        uiListPosts.setItemViewCacheSize(5)
        val layoutManager = ExtraLinearLayoutManager(context)
        layoutManager.withExtraLayoutSpace(Utils.dpToPx(360))
        uiListPosts.layoutManager = layoutManager

        // Starts the first load without the spinner, then hides both the list and the empty panel
        // until a result calls updateEmptyState.
        refresh(false)
        uiListPosts.visibility = GONE
        uiContainerEmpty.visibility = GONE
    }

    fun scrollToTop() {
        if (adapter.items.isEmpty()) return
        uiListPosts.smoothScrollToPosition(0)
    }
}
