/*
 * Builds a people-discovery list: a lesson banner row, a language-filter row, an optional strip of
 * online users and a paged list of recommended user ids. refresh rebuilds the list from one
 * getTabUsers call, and requestUsers appends later pages through getUsersPage. RequestPack holds
 * the shared paging state (request packet, pin cursor, loading and hasMore flags) used by refresh,
 * requestUsers and the scroll listener. PeopleAdapter owns the row list mInfos, and every change
 * to it is followed by the matching notify call. The daily lesson is loaded apart from the user
 * list into one shared banner view.
 */
package com.dramelor.ziktalk2.ui.people.deprecated

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.AutoHeightGridAdapter
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.GetLessonsPacket
import com.dramelor.ziktalk2.data.GetUsersPacket
import com.dramelor.ziktalk2.data.LessonData
import com.dramelor.ziktalk2.enums.PeopleFilterSpeaks
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.lesson.detail.LessonDetailActivity
import com.dramelor.ziktalk2.ui.lesson.list.LessonListActivity
import com.dramelor.ziktalk2.ui.main.MainActivity
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleFilterOnlineUserView
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleFilterSpeaksItemView
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleLessonInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleOnlineUserInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleSpeaksInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleUserInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleUserItemView
import com.dramelor.ziktalk2.ui.people.filter.PeopleFilterOnlineUserItemView
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import com.dramelor.ziktalk2.ui.view.AutoHeightGridView
import com.github.siyamed.shapeimageview.RoundedImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.fragment_people.*
import java.lang.ref.WeakReference

/**
 * Keeps its newest live instance in the static weak instanceRef, set in onCreate and cleared in
 * onDestroy.
 */
class PeopleFragment : Fragment() {
    /**
     * The single banner view reused as the type-0 row. It is created in onViewCreated before the
     * adapter is attached, because both loadDailyLesson and onCreateViewHolder read it.
     */
    private lateinit var mLessonItemView: PeopleLessonItemView
    /**
     * Stays null until a getLessons response holds an entry with id "daily". Tapping the banner
     * then opens that lesson directly instead of fetching first.
     */
    private var lessonData: LessonData? = null

    private var adapter = PeopleAdapter()

    /**
     * Fetches up to 9 lessons for the native and learning languages and keeps only the one whose
     * id is "daily". With no error listener passed, a failed request leaves the banner on its
     * light-gray placeholders.
     */
    private fun loadDailyLesson() {
        val packet = GetLessonsPacket()
        packet.id = G.userId
        packet.ticket = G.ticket
        packet.lang = GlobalHelper.nativeLanguageCode
        packet.learnLang = GlobalHelper.learnLanguageCode
        packet.categoryId = null
        packet.count = 9
        packet.pin = null
        NexusAddress.getLessons(packet, { response ->
            if (response.error == 0) {
                lessonData = response.values.firstOrNull { it.id == "daily" }
                lessonData?.let {
                    val dailyManager = Glide.with(G.context)
                    dailyManager.applyDefaultRequestOptions(RequestOptions().placeholder(R.color.lightGray))
                    // The same lesson image fills both the daily and the all-lessons backgrounds,
                    // and only the daily row gets the title.
                    dailyManager.load(it.image).into(mLessonItemView.findViewById<RoundedImageView>(R.id.uiImageBGDaily))
                    mLessonItemView.findViewById<TextView>(R.id.uiTitleDaily).text = it.title
                    val allManager = Glide.with(G.context)
                    allManager.applyDefaultRequestOptions(RequestOptions().placeholder(R.color.lightGray))
                    allManager.load(it.image).into(mLessonItemView.findViewById<RoundedImageView>(R.id.uiImageBGAll))
                }
            }
        }, null)
    }

    /**
     * Shared by refresh, requestUsers and the scroll listener. Its loading flag makes sure at most
     * one user request is in flight.
     */
    val requestPack = RequestPack()

    /**
     * Rebuilds the list: it resets paging, keeps the two header rows at positions 0 and 1, drops
     * every other row, then appends online users and the first user page. swipeRefreshing sets the
     * spinner state, and refreshSpeaksFilter rebinds an existing filter row.
     */
    fun refresh(swipeRefreshing: Boolean, refreshSpeaksFilter: Boolean) {
        var langCode = G.speaks.langCode ?: ""
        if (!G.isGuest()) {
            // can filter "speaks all" if myself speaks filtering language
            val speaksLangsEqualOver4 = G.userProfile?.getLangsEqualOrOver(4)
            // A missing profile language list, or one that holds the current filter language at
            // level 4 or above, resets the filter to ALL. A guest keeps whatever filter is set.
            if (speaksLangsEqualOver4 == null || speaksLangsEqualOver4.contains(langCode)) {
                G.speaks = PeopleFilterSpeaks.ALL
            }
        }
        // Runs before the loading check, so even a call that returns early clears the pin and
        // restores hasMore.
        requestPack.initPacket()
        uiSwipeRefresh.isRefreshing = swipeRefreshing
        if (requestPack.loading) {
            return
        }
        requestPack.loading = true

        val infos = adapter.mInfos
        var position = 0
        if (!infos.any { it is PeopleLessonInfo }) {
            infos.add(position, PeopleLessonInfo())
            adapter.notifyItemInserted(position)
        }
        // Assumes the lesson row, whether just inserted or already present, sits at index 0, so
        // the filter row is at 1 and user rows start at 2.
        position++
        if (infos.firstOrNull { it is PeopleSpeaksInfo } != null) {
            if (refreshSpeaksFilter) {
                adapter.notifyItemChanged(position)
            }
        }
        else {
            infos.add(position, PeopleSpeaksInfo())
            adapter.notifyItemInserted(position)
        }
        position++
        val oldSize = infos.size
        infos.removeAll { it !is PeopleLessonInfo && it !is PeopleSpeaksInfo }
        // Example: 2 header rows plus 10 user rows gives oldSize 12, so the range (2, 10) is
        // removed. On a first call, oldSize is 2 and nothing is reported removed.
        adapter.notifyItemRangeRemoved(position, oldSize - position)

        // Both callbacks clear loading before checking the view. A response that arrives after the
        // view is gone still unblocks later requests.
        NexusAddress.getTabUsers(requestPack.packet, { response ->
            requestPack.loading = false
            if (view == null || !isAdded) return@getTabUsers
            uiSwipeRefresh.isRefreshing = false
            when (response.error) {
                0 -> {
                    // Online users
                    response.onlineAll!!.let { onlineAll ->
                        if (onlineAll.error == 0 && onlineAll.ids.isNotEmpty()) {
                            val profiles = onlineAll.profiles
                            G.cacheManager.putProfiles(profiles)
                            val count = resources.getInteger(R.integer.online_people_request_number_max)
                            // The strip is capped at the count in the integer resource, and all
                            // returned profiles are cached, not just the shown ones.
                            infos.add(PeopleOnlineUserInfo(profiles.take(count)))
                        }
                    }
                    // Recommend users
                    response.users!!.let { users ->
                        var hasMore = false
                        when (users.error) {
                            0 -> {
                                val retPinUserIds = users.ids
                                hasMore = retPinUserIds.isNotEmpty()
                                if (hasMore) {
                                    for (id in retPinUserIds) {
                                        infos.add(PeopleUserInfo(id))
                                    }
                                    G.cacheManager.putProfiles(users.profiles)
                                }
                                // Stores the server cursor, so the next getUsersPage continues
                                // after this page instead of cold-starting.
                                requestPack.packet.pin = users.pin
                                requestPack.hasMore = hasMore
                            }
                            404 -> {
                                // Here the local hasMore is still false, so paging stops.
                                requestPack.hasMore = hasMore
                            }
                        }
                    }
                    // Reports every row added after the headers in one range, counting the online
                    // strip and the user rows together.
                    adapter.notifyItemRangeInserted(position, infos.size - position)
                }
                404 -> {
                    requestPack.hasMore = false
                }
            }
        },
        { error ->
            requestPack.loading = false
            if (view == null || !isAdded) return@getTabUsers
            uiSwipeRefresh.isRefreshing = false
        })
    }

    /**
     * Loads the next page for the scroll listener. It returns early while any request is in
     * flight.
     */
    private fun requestUsers() {
        if (requestPack.loading) {
            return
        }
        requestPack.loading = true
        NexusAddress.getUsersPage(requestPack.packet,
        { response ->
            requestPack.loading = false
            if (view == null || !isAdded) return@getUsersPage
            uiSwipeRefresh.isRefreshing = false
            when (response.error) {
                0 -> {
                    // A null pin means the packet was reset by initPacket and no page has been
                    // received since.
                    val hasColdStart = requestPack.packet.pin == null
                    requestPack.packet.pin = response.pin
                    val retPinUserIds = response.ids
                    requestPack.hasMore = retPinUserIds.isNotEmpty()
                    G.cacheManager.putProfiles(response.profiles)
                    if (hasColdStart) {
                        // On a cold start the list is rebuilt through refresh instead of
                        // appending. This works because loading was already cleared above, so
                        // refresh's guard lets it through.
                        refresh(false, false)
                    }
                    else {
                        val infos = adapter.mInfos
                        for (id in retPinUserIds) {
                            infos.add(PeopleUserInfo(id))
                            // Each id is reported as its own single insert at the end of the list.
                            adapter.notifyItemInserted(infos.size - 1)
                        }
                    }
                }
                404 -> {
                    requestPack.hasMore = false
                }
            }
        },
        { error ->
            requestPack.loading = false
            if (view == null || !isAdded) return@getUsersPage
            uiSwipeRefresh.isRefreshing = false
        })
    }

    /**
     * Leaves mInfos unchanged and only rebinds every row showing this user id. The row then
     * redraws from whatever the profile cache now holds.
     */
    fun removeUser(id: String) {
        for ((position, data) in adapter.mInfos.withIndex()) {
            if (data is PeopleUserInfo && data.mId == id) {
                adapter.notifyItemChanged(position)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instanceRef = WeakReference(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_people, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        instanceRef.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mLessonItemView = PeopleLessonItemView(requireContext())

        uiSwipeRefresh.setOnRefreshListener {
            // Skips the reload when the fragment is already destroyed or detached at the time of
            // the swipe.
            if (!Utils.isDestroyedOrDetached(this@PeopleFragment)) {
                refresh(true, false)
            }
        }

        adapter.setScrollListener(object : EndlessScrollListener {
            // Starts at 0, so the first trigger always passes the time gate.
            private var lastRequestTime = 0L
            override fun onScroll(position: Int): Boolean {
                ZLog.d("PeopleFragment", "onLoadMore : position=$position")
                val time = System.currentTimeMillis()
                // Requests only when nothing is loading, more than 10 ms have passed since the
                // last trigger and the server has not signalled the end. The listener reports true
                // whether or not it requested.
                if (!requestPack.loading && time - lastRequestTime > 10) {
                    if (requestPack.hasMore) {
                        lastRequestTime = time
                        requestUsers()
                    }
                }
                return true
            }
        })
        uiListPeople.adapter = adapter
        // Keeps up to 7 off-screen rows bound, and the layout manager lays out 360 dp beyond the
        // viewport, so rows are prepared ahead of scrolling.
        uiListPeople.setItemViewCacheSize(7)

        val manager = ExtraLinearLayoutManager(requireActivity())
        manager.withExtraLayoutSpace(Utils.dpToPx(360))
        uiListPeople.layoutManager = manager

        loadDailyLesson()

        // The first load runs with the spinner off, just after the banner fetch starts, and the
        // two requests proceed independently.
        refresh(false, false)

        uiGuestRegister.visibility = if (G.isGuest()) View.VISIBLE else View.GONE

        uiRefresh.setOnClickListener {
            refresh(false, false)
        }

        uiGuestRegister.setOnClickListener {
            MainActivity.startNewTask(requireContext())
        }
    }

    /**
     * Inner class, so it can read the fragment's global state (G) when rebuilding the packet.
     */
    inner class RequestPack {
        var loading = false
        var hasMore = true
        var packet = GetUsersPacket()

        fun initPacket() {
            packet.id = G.userId
            packet.ticket = G.ticket
            packet.langs = when (G.speaks) {
                // With no spoken-language filter, the request instead sends the user's languages
                // at level 4 or above as learnLangs. This is null when there is no profile.
                PeopleFilterSpeaks.ALL, PeopleFilterSpeaks.QUANTITY -> null
                PeopleFilterSpeaks.KOREAN -> "ko"
                PeopleFilterSpeaks.ENGLISH -> "en"
                PeopleFilterSpeaks.CHINESE -> "zh"
                PeopleFilterSpeaks.SPANISH -> "es"
                PeopleFilterSpeaks.ARABIC -> "ar"
                PeopleFilterSpeaks.FRENCH -> "fr"
                PeopleFilterSpeaks.VIETNAMESE -> "vi"
            }
            packet.learnLangs = if (packet.langs == null) G.userProfile?.getLangsEqualOrOver(4) else null
            // Clearing the pin marks the next page request as a cold start, and the page size is
            // fixed at 10.
            packet.pin = null
            packet.count = 10
            hasMore = true
        }
    }

    inner class PeopleViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView)

    inner class PeopleAdapter : RecyclerView.Adapter<PeopleViewHolder>() {
        private var scrollListener: EndlessScrollListener? = null
        /**
         * Row model in display order: lesson at 0, filter at 1, then an optional online strip and
         * user rows. The fragment edits it directly and must pair each edit with a notify call.
         */
        val mInfos = ArrayList<PeopleInfo>()

        fun setScrollListener(endlessScrollListener: EndlessScrollListener) {
            this.scrollListener = endlessScrollListener
        }

        override fun getItemCount() = mInfos.size

        /**
         * Maps each row class to a view type 0–3. Any other class gets -1, which
         * onCreateViewHolder rejects with an AssertionError.
         */
        override fun getItemViewType(position: Int): Int {
            val info = mInfos[position]
            return when (info) {
                is PeopleLessonInfo -> 0
                is PeopleSpeaksInfo -> 1
                is PeopleOnlineUserInfo -> 2
                is PeopleUserInfo -> 3
                else -> {
                    -1
                }
            }
        }

        override fun onBindViewHolder(holder: PeopleViewHolder, position: Int) {
            ZLog.d("PeopleFragment", "Adapter.onBindViewHolder : pos=$position")
            if (position < itemCount) {
                val info = mInfos[position]
                // The lesson row binds nothing here, because loadDailyLesson fills its shared view
                // directly.
                when (info) {
                    is PeopleSpeaksInfo -> {
                        val filterSpeaksItemView = holder.itemView as PeopleFilterSpeaksItemView
                        filterSpeaksItemView.applyLanguageVisibility()
                    }
                    is PeopleOnlineUserInfo -> {
                        val filterOnlineuserView = holder.itemView as PeopleFilterOnlineUserView
                        val userViews = ArrayList<ViewGroup>()
                        for (profile in info.profiles) {
                            // Every bind builds fresh item views for all profiles in the strip. An
                            // empty strip hides the whole container.
                            val userView = PeopleFilterOnlineUserItemView(context!!)
                            userView.setData(profile)
                            userViews.add(userView)
                        }
                        filterOnlineuserView.findViewById<AutoHeightGridView>(R.id.uiOnlineFilterContainer).adapter = AutoHeightGridAdapter(userViews)
                        filterOnlineuserView.findViewById<LinearLayout>(R.id.uiRoot).visibility = if (userViews.isEmpty()) View.GONE else View.VISIBLE
                    }
                    is PeopleUserInfo -> {
                        val peopleUserItemView = holder.itemView as PeopleUserItemView
                        val userId = info.mId
                        val data = G.cacheManager.profileCache.get(userId)
                        // On a cache miss the row shows only the id, and Nexus.getUserProfileCache
                        // is asked to fetch the profile.
                        if (data == null) {
                            peopleUserItemView.setUserId(userId)
                            Nexus.getUserProfileCache(userId)
                        }
                        else {
                            peopleUserItemView.setProfileData(data)
                        }
                    }
                }
            }
            // Fires only when exactly the fifth-from-last row binds. For example, with 22 rows it
            // fires at position 17. With fewer than 5 rows it never fires.
            if (position == itemCount - 5) {
                // load next page if scroll down to (last - 5)
                scrollListener?.onScroll(position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeopleViewHolder {
            val holder = when(viewType) {
                0 -> {
                    // Listeners are attached to the shared banner each time a type-0 holder is
                    // created. The daily tap opens the cached lesson, or fetches it behind a
                    // blocking indicator first.
                    mLessonItemView.findViewById<RoundedImageView>(R.id.uiImageBGDaily).setOnClickListener {
                        if (lessonData != null) {
                            lessonData?.let {
                                startActivity(LessonDetailActivity.createIntent(context!!, it))
                            }
                        }
                        else {
                            val packet = GetLessonsPacket()
                            packet.id = G.userId
                            packet.ticket = G.ticket
                            packet.lang = GlobalHelper.nativeLanguageCode
                            packet.learnLang = GlobalHelper.learnLanguageCode
                            packet.categoryId = null
                            packet.count = 9
                            packet.pin = null
                            val loading = CommonIndicator.show(requireActivity(), false)
                            // The same request as loadDailyLesson, but it opens the detail screen
                            // when the response arrives. If no "daily" entry comes back, nothing
                            // opens.
                            NexusAddress.getLessons(packet, { response ->
                                loading.dismiss()
                                if (response.error == 0) {
                                    lessonData = response.values.firstOrNull { it.id == "daily" }
                                    lessonData?.let {
                                        startActivity(LessonDetailActivity.createIntent(context!!, it))
                                    }
                                }
                            }, G.createErrorListener(activity, loading))
                        }
                    }
                    mLessonItemView.findViewById<RoundedImageView>(R.id.uiImageBGAll).setOnClickListener {
                        startActivity(LessonListActivity.createIntent(context!!))
                    }
                    // The holder wraps the one pre-built banner view instead of inflating a new
                    // one.
                    PeopleViewHolder(mLessonItemView)
                }
                1 -> {
                    PeopleViewHolder(PeopleFilterSpeaksItemView(context!!))
                }
                2 -> {
                    PeopleViewHolder(PeopleFilterOnlineUserView(context!!))
                }
                3 -> {
                    PeopleViewHolder(PeopleUserItemView(context!!))
                }
                else -> {
                    throw AssertionError("Wrong Condition!")
                }
            }
            return holder
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instanceRef = WeakReference<PeopleFragment>(null)
    }
}
