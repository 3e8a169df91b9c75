/*
 * Shows the paged lesson list with pull-to-refresh and loads its pages through
 * NexusAddress.getLessons. initView must be called first, because it builds the adapter, wires the
 * swipe and endless-scroll triggers and starts the first load. RequestPack holds one shared
 * request packet plus the isLoading and hasMore flags. refresh resets the packet and loadLessons
 * sends it. A response either replaces the list when it is the first page or appends to it, and
 * its pin is stored so the next call asks for the following page. Only one request runs at a time.
 */
package com.dramelor.ziktalk2.ui.lesson.list

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.GetLessonsPacket
import com.dramelor.ziktalk2.data.LessonData
import com.dramelor.ziktalk2.data.response.GetLessonsResponse
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager

@SuppressLint("ViewConstructor")
class LessonListView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private val TAG = "LessonListFragment"

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshView: SwipeRefreshLayout
    private lateinit var mAdapter: LessonListAdapter
    /**
     * The same packet is reused for every request, so its pin carries the paging state from one
     * call to the next.
     */
    private val requestPack = RequestPack()

    init {
        inflateLayout()
    }

    private fun refresh(displaySwipe: Boolean) {
        ZLog.d(TAG, "refresh")
        requestPack.reset()
        swipeRefreshView.isRefreshing = displaySwipe
        // If a request is already running this returns at once; the callback of that request then
        // sees the changed pin and reloads.
        loadLessons()
    }

    private fun loadLessons() {
        if (requestPack.isLoading)
            return

        requestPack.isLoading = true
        // The pin is captured so the callbacks can tell whether a refresh reset the packet while
        // this request was out. Example: page two is requested with pin p1 and the user pulls to
        // refresh. reset sets the pin to null, and the loadLessons call from refresh returns
        // because isLoading is true. When the p1 response arrives the two pins differ, so that
        // page is dropped and the first page is requested.
        val sentPin = requestPack.getPacket().pin
        NexusAddress.getLessons(requestPack.getPacket(),
            OnResultListener<GetLessonsResponse> { response: GetLessonsResponse ->
                requestPack.isLoading = false
                // A refresh during this request cleared the pin; this page is dropped and the
                // first page is asked for instead.
                if (requestPack.getPacket().pin != sentPin) {
                    loadLessons()
                    return@OnResultListener
                }
                swipeRefreshView.setRefreshing(false)
                if (response.error != 0) {
                    when (response.error) {
                        // A 404 stops further endless-scroll loads until the next refresh; any
                        // other error leaves hasMore unchanged, so a later scroll can try again.
                        404 ->
                            requestPack.hasMore = false
                    }
                    return@OnResultListener
                }
                // No pin yet means this is the first page, so the list is replaced
                val replaceList: Boolean = requestPack.getPacket().pin == null
                requestPack.getPacket().pin = response.pin
                val toAdd: List<LessonData> = response.values
                requestPack.hasMore = response.more
                if (replaceList) {
                    mAdapter.items.clear()
                    mAdapter.items.addAll(toAdd)
                    mAdapter.notifyDataSetChanged()
                } else {
                    for (lsn in toAdd) {
                        mAdapter.items.add(lsn)
                        mAdapter.notifyItemInserted(mAdapter.items.size - 1)
                    }
                }
            },
            OnResultListener {
                // The other callback only clears the loading flag and the spinner, after the same
                // pin check used on the response path.
                requestPack.isLoading = false
                if (requestPack.getPacket().pin != sentPin) {
                    loadLessons()
                    return@OnResultListener
                }
                swipeRefreshView.isRefreshing = false
            })
    }

    private fun inflateLayout() {
        inflate(context, R.layout.view_lesson_list, this)
    }

    fun initView(onClickItem: (LessonData) -> Unit) {
        mAdapter = LessonListAdapter { onClickItem(it) }
        mAdapter.setEndlessScrollListener(object : EndlessScrollListener {
            private var lastLoadTime: Long = 0

            override fun onScroll(position: Int): Boolean {
                ZLog.d(TAG, "onLoadMore : position=$position")
                val idleTime: Long = System.currentTimeMillis()
                if (!requestPack.isLoading) {
                    // A load starts only when none is running, more than 10 ms have passed since
                    // the last one started here, and hasMore has not been cleared by a response or
                    // a 404.
                    if (idleTime - lastLoadTime > 10) {
                        if (requestPack.hasMore) {
                            lastLoadTime = idleTime
                            loadLessons()
                        }
                    }
                }
                return true
            }
        })

        swipeRefreshView = findViewById(R.id.view_lesson_list_swipe_refresh)
        swipeRefreshView.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (!Utils.isDestroyedOrDetached(this@LessonListView)) {
                    refresh(true)
                }
            }
        })

        recyclerView = findViewById(R.id.view_lesson_list_list)
        recyclerView.setAdapter(mAdapter)
        recyclerView.setItemViewCacheSize(9)
        val llm = ExtraLinearLayoutManager(context)
        llm.withExtraLayoutSpace(Utils.dpToPx(360))
        recyclerView.setLayoutManager(llm)


        // The first load shows no spinner, and it must come last because the response path uses
        // mAdapter and swipeRefreshView.
        refresh(false)
    }

    inner class RequestPack {
        private var packet = GetLessonsPacket()
        var isLoading: Boolean = false
        var hasMore: Boolean = true

        fun reset() {
            packet.id = G.userId
            packet.ticket = G.ticket
            // Guests get no language fields set here, so those fields keep whatever the packet
            // held before.
            if (!G.isGuest()) {
                packet.lang = GlobalHelper.nativeLanguageCode
                packet.learnLang = GlobalHelper.learnLanguageCode
            }
            packet.categoryId = null
            // Each request asks for 9 lessons.
            packet.count = 9
            packet.pin = null
            hasMore = true
        }

        fun getPacket(): GetLessonsPacket {
            return packet
        }

    }

}
