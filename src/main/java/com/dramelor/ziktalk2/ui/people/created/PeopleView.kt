/*
 * Builds a paged list of people: a lesson header row, a language filter row, an optional strip of
 * online users, then one row per user. `refresh` resets the request packet, trims the list back to
 * its two header rows and asks `getTabUsers` for the first page. Endless scrolling then calls
 * `requestUsers`, which sends the pin from the previous response to fetch further pages.
 * `RequestPack` holds the state both requests share: the outgoing packet, a loading flag checked
 * before a request starts, and a hasMore flag that stops paging.
 */
package com.dramelor.ziktalk2.ui.people.created

import android.annotation.SuppressLint
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.GetUsersPacket
import com.dramelor.ziktalk2.data.response.GetTabUsersResponse
import com.dramelor.ziktalk2.data.response.GetUsersResponse
import com.dramelor.ziktalk2.enums.PeopleFilterSpeaks
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.home.HomeActivity
import com.dramelor.ziktalk2.ui.main.MainActivity
import com.dramelor.ziktalk2.ui.people.created.adapter.PeopleViewAdapter
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleLessonInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleOnlineUserInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleSpeaksInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleUserInfo
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import kotlinx.android.synthetic.main.view_people.view.*

@SuppressLint("ViewConstructor")
class PeopleView(val activity: HomeActivity) : ConstraintLayout(activity) {

    // Request state for this view. `refresh`, `requestUsers`, `addUsers` and the scroll listener
    // all read and write it, so there is only one packet and one loading flag per view.
    inner class RequestPack {
        private var loading = false
        private val packet = GetUsersPacket()
        private var hasMore = true

        fun canLoadMore(): Boolean {
            return hasMore
        }

        fun getPacket(): GetUsersPacket {
            return packet
        }

        fun isLoading(): Boolean {
            return loading
        }

        /**
         * Rebuilds the packet from the global `G` state before each first-page request. `count`
         * asks for 10 users per page and `hasMore` is re-armed so scrolling can page again.
         */
        fun resetPacket() {
            packet.id = G.userId
            packet.ticket = G.ticket
            packet.langs = G.speaks.langCode
            // A chosen filter language and the learn-language list are mutually exclusive. When no
            // speaks filter language is set, the profile's languages at level 4 or above are sent
            // instead.
            packet.learnLangs =
                if (packet.langs == null)
                    G.userProfile?.getLangsEqualOrOver(4)
                else
                    null
            // A null pin marks the next `requestUsers` response as a first page (see the
            // `isRefresh` check).
            packet.pin = null
            packet.count = 10
            hasMore = true
        }

        fun setHasMore(hasMore: Boolean) {
            this.hasMore = hasMore
        }

        fun setLoading(loading: Boolean) {
            this.loading = loading
        }
    }
    private val requestPack  = RequestPack()
    private lateinit var adapter: PeopleViewAdapter

    init {
        initViews()
    }

    // Does nothing when the online block is absent, carries an error or has no ids. All returned
    // profiles are cached, but only as many as the integer resource allows are shown. The row is
    // appended without a notify, because `refresh` notifies the whole inserted range afterwards.
    private fun addOnlineUsers(response: GetTabUsersResponse) {
        val onlineAll = response.onlineAll ?: return
        if (onlineAll.error != 0)
            return
        if (onlineAll.ids.isEmpty())
            return
        G.cacheManager.putProfiles(onlineAll.profiles)
        val onlineRequestCount =
            resources.getInteger(R.integer.online_people_request_number_max)
        val data = PeopleOnlineUserInfo(onlineAll.profiles.take(onlineRequestCount))
        adapter.getInfos().add(data)
    }

    // Appends one row per returned id and stores the pin so the next `requestUsers` continues from
    // there. An empty id list ends paging, and so does error 404. Any other error leaves both the
    // pin and hasMore unchanged.
    private fun addUsers(response: GetTabUsersResponse) {
        val users = response.users ?: return
        if (users.error == 0) {
            val hasMore = users.ids.isNotEmpty()
            if (hasMore) {
                for (id in users.ids) {
                    val data = PeopleUserInfo(id)
                    adapter.getInfos().add(data)
                }
                G.cacheManager.putProfiles(users.profiles)
            }

            requestPack.getPacket().pin = users.pin
            requestPack.setHasMore(hasMore)
        }

        if (users.error == 404)
            requestPack.setHasMore(false)
    }

    private fun initViews() {
        inflate(context, R.layout.view_people, this)

        uiSwipeRefresh.setOnRefreshListener {
            if (Utils.isDestroyedOrDetached(this))
                return@setOnRefreshListener
            refresh(true, false)
        }

        val data = mutableListOf<PeopleInfo>()
        // The adapter's callback reloads the list from scratch without the swipe spinner.
        adapter = PeopleViewAdapter(activity, data) { refresh(false, false) }
        adapter.setEndlessScrollListener(object : EndlessScrollListener {
            private var lastRequestTime = 0L
            // Always returns true. It skips the request while one is loading, when no pages
            // remain, or within 10 ms of the last accepted call: calls at 1000 ms and 1008 ms give
            // only one request.
            override fun onScroll(position: Int): Boolean {
                val currentTime = System.currentTimeMillis()
                if (requestPack.isLoading()
                    || currentTime - lastRequestTime <= 10
                    || !requestPack.canLoadMore()
                )
                    return true
                lastRequestTime = currentTime
                requestUsers()
                return true
            }
        })

        view_people_recycler.adapter = adapter
        view_people_recycler.setItemViewCacheSize(7)
        val manager = ExtraLinearLayoutManager(context)
        // Lays out rows 360 dp beyond the visible area, so more rows are bound before they scroll
        // into view.
        manager.withExtraLayoutSpace(Utils.dpToPx(360))
        view_people_recycler.layoutManager = manager

        // Loads the first page as soon as the view is built.
        refresh(false, false)

        // uiGuestRegister
        if (G.isGuest())
            uiGuestRegister.visibility = View.VISIBLE
        else
            uiGuestRegister.visibility = View.GONE

        uiRefresh.setOnClickListener { refresh(true, false) }
        uiGuestRegister.setOnClickListener { MainActivity.startNewTask(context) }
    }

    // Fetches the next page using the pin held in the packet. The loading flag is set before the
    // call and cleared in both the success and the failure callback.
    private fun requestUsers() {
        ZLog.d("TAG", "request")
        if (requestPack.isLoading())
            return
        requestPack.setLoading(true)
        NexusAddress.getUsersPage(requestPack.getPacket(), object : OnResultListener<GetUsersResponse> {
            override fun onResult(response: GetUsersResponse) {
                requestPack.setLoading(false)
                uiSwipeRefresh.isRefreshing = false
                if (response.error == 0) {
                    // The pin is null only when the packet was just reset. In that case the
                    // profiles are cached but the rows are rebuilt through `refresh` instead of
                    // being appended.
                    val isRefresh = requestPack.getPacket().pin == null
                    requestPack.getPacket().pin = response.pin
                    val ids = response.ids
                    val hasMore = ids.isNotEmpty()
                    requestPack.setHasMore(hasMore)
                    G.cacheManager.putProfiles(response.profiles)
                    if (isRefresh) {
                        refresh(false, false)
                        return
                    }
                    val data = adapter.getInfos()
                    for (id in ids) {
                        data.add(PeopleUserInfo(id))
                        // Each appended row is announced on its own, at the index it was just
                        // added to.
                        adapter.notifyItemInserted(data.size - 1)
                    }
                }
                if (response.error == 404)
                    requestPack.setHasMore(false)
            }
        }, object : OnResultListener<Throwable> {
            override fun onResult(e: Throwable) {
                requestPack.setLoading(false)
                uiSwipeRefresh.isRefreshing = false
            }
        })
    }

    // `isSwipeRefresh` only controls the spinner. `shouldRefreshSpeaks` rebinds the filter row
    // when it already exists.
    fun refresh(isSwipeRefresh: Boolean, shouldRefreshSpeaks: Boolean) {
        val lang = G.speaks.langCode ?: ""

        // For a signed-in user, the filter falls back to ALL when there is no profile, or when the
        // chosen language is one the user already has at level 4 or above. For example, with "en"
        // selected and "en" in that list, the filter becomes ALL.
        if (!G.isGuest()) {
            val udata = G.userProfile
            val learnLangs = udata?.getLangsEqualOrOver(4)
            if (learnLangs == null || learnLangs.contains(lang))
                G.speaks = PeopleFilterSpeaks.ALL
        }

        requestPack.resetPacket()
        uiSwipeRefresh.isRefreshing = isSwipeRefresh
        if (requestPack.isLoading())
            return

        requestPack.setLoading(true)
        var position = 0
        // The lesson row is kept at index 0 and the speaks row at index 1. Both are inserted only
        // if missing.
        val hasPeopleLessonInfo = adapter.getInfos().any { it is PeopleLessonInfo }
        if (!hasPeopleLessonInfo) {
            adapter.getInfos().add(position, PeopleLessonInfo())
            adapter.notifyItemInserted(position)
        }

        position++
        val hasPeopleSpeaksInfo = adapter.getInfos().firstOrNull { it is PeopleSpeaksInfo }
        if (hasPeopleSpeaksInfo != null) {
            if (shouldRefreshSpeaks)
                // This assumes the existing speaks row sits at index 1.
                adapter.notifyItemChanged(position)
        } else {
            adapter.getInfos().add(position, PeopleSpeaksInfo())
            adapter.notifyItemInserted(position)
        }

        position++
        val oldSize = adapter.getInfos().size
        // Keeps only the two header rows. With 2 headers and 12 user rows, `oldSize` is 14, so 12
        // items are removed starting at index 2.
        adapter.getInfos().removeAll { it !is PeopleLessonInfo && it !is PeopleSpeaksInfo}
        adapter.notifyItemRangeRemoved(position, oldSize - position)

        NexusAddress.getTabUsers(requestPack.getPacket(), object : OnResultListener<GetTabUsersResponse> {
            override fun onResult(response: GetTabUsersResponse) {
                requestPack.setLoading(false)
                uiSwipeRefresh.isRefreshing = false
                if (response.error == 0) {
                    addOnlineUsers(response)
                    addUsers(response)
                    // Everything added after index 2 is announced at once: the online strip, if
                    // any, plus each user row. For example, 1 strip and 10 users with a size of 13
                    // gives 11 items from index 2.
                    adapter.notifyItemRangeInserted(position, adapter.getInfos().size - position)
                }
                if (response.error == 404)
                    requestPack.setHasMore(false)
            }
        }, object : OnResultListener<Throwable> {
            // On failure only the flags are cleared, and the list keeps just its header rows.
            override fun onResult(e: Throwable) {
                requestPack.setLoading(false)
                uiSwipeRefresh.isRefreshing = false
            }
        })
    }
}
