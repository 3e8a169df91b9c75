/*
 * Shows a paged, pull-to-refresh list of users fetched with NexusAddress.getUsers, drawing each
 * one as a PeopleUserItemView below a leading spacer row. RequestPack holds the shared request
 * state. refreshList resets that state and asks for a first page, and the adapter's endless-scroll
 * hook then calls loadUsers for each later page, passing the pin returned by the previous
 * response. A generation counter ties each callback to the request that started it, so replies to
 * a superseded request are dropped. After every reply updateEmptyState switches between the list
 * and the empty balloon.
 */
package com.dramelor.ziktalk2.ui.people.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.GetUsersPacket
import com.dramelor.ziktalk2.data.response.GetUsersResponse
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonSpace10dpView
import com.dramelor.ziktalk2.ui.main.MainActivity
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleUserItemView
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import com.dramelor.ziktalk2.utils.UIUtils

import java.lang.ref.WeakReference

class PeopleFilterOnlineFragment : Fragment(), View.OnClickListener {

    var adapter = PeopleFilterOnlineAdapter()

    inner class PeopleFilterOnlineAdapter : RecyclerView.Adapter<PeopleFilterOnlineViewHolder>() {

        private var scrollListener: EndlessScrollListener? = null

        // Row keys in display order: the literal "SpaceItemView" marks the spacer row and every
        // other entry is a user id.
        val ids = ArrayList<String>()

        // Type 0 is the spacer and type 1 a user row; onCreateViewHolder must use the same
        // numbering, or it throws AssertionError.
        override fun getItemViewType(position: Int): Int {
            val id = ids[position]
            return when (id) {
                "SpaceItemView" -> 0
                else -> 1
            }
        }

        override fun getItemCount(): Int {
            return ids.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeopleFilterOnlineViewHolder {
            val view: View = when (viewType) {
                // context!! throws if the fragment is no longer attached when RecyclerView creates
                // a row.
                0 -> CommonSpace10dpView(context!!)
                1 -> PeopleUserItemView(context!!)
                else -> throw AssertionError("Wrong Condition!")
            }
            return PeopleFilterOnlineViewHolder(view)
        }

        override fun onBindViewHolder(holder: PeopleFilterOnlineViewHolder, position: Int) {
            if (position < itemCount) {
                when (val view = holder.itemView) {
                    is PeopleUserItemView -> {
                        val id = ids[position]
                        val data = G.cacheManager.profileCache.get(id)
                        // With no cached profile the row shows only the id and
                        // Nexus.getUserProfileCache(id) is called; with a cached one the full
                        // profile is bound.
                        if (data == null) {
                            view.setUserId(id)
                            Nexus.getUserProfileCache(id)
                        } else {
                            view.setProfileData(data)
                        }
                    }
                }
            }
            // Ask for the next page a few items before the end of the list
            if (position == itemCount - 5) {
                // With 27 ids, binding position 22 fires this; with fewer than five ids it never
                // fires, so such a list never asks for a next page by scrolling.
                scrollListener?.onScroll(position)
            }
        }

        fun setEndlessScrollListener(endlessScrollListener: EndlessScrollListener) {
            scrollListener = endlessScrollListener
        }

    }

    inner class PeopleFilterOnlineViewHolder
    internal constructor(private val containerView: View) : RecyclerView.ViewHolder(containerView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_people_filter_online, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Publishes this instance through the companion's weak reference, so it can be reached
        // without being kept alive; onDestroy clears it again.
        instanceRef = WeakReference(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        instanceRef.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    val requestPack = RequestPack()

    /**
     * Rebinds only the first row whose id matches, posting notifyItemChanged to the UI thread;
     * return exits scrollToUser itself, because forEachIndexed is inline.
     */
    fun scrollToUser(id: String) {
        adapter.ids.forEachIndexed { index, fid ->
            if (fid == id) {
                Utils.runOnUiThread { adapter.notifyItemChanged(index) }
                return
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeRefresh).setOnRefreshListener {
            if (!Utils.isDestroyedOrDetached(this)) {
                refreshList(isForce = true)
            }
        }

        adapter.setEndlessScrollListener(object : EndlessScrollListener {
            private var lastLoadTime: Long = 0
            override fun onScroll(currentPage: Int): Boolean {
                val now = System.currentTimeMillis()
                // Calls are ignored while a page is in flight, within 10 ms of the last page
                // request, or after the server reported no more users; true is returned in every
                // case.
                if (!requestPack.isLoading && now - lastLoadTime > 10 && requestPack.isHasMore) {
                    lastLoadTime = now
                    loadUsers(false)
                }
                return true
            }
        })

        requireView().findViewById<RecyclerView>(R.id.uiListPeople).apply {
            adapter = this@PeopleFilterOnlineFragment.adapter
            setItemViewCacheSize(7)
            layoutManager = ExtraLinearLayoutManager(requireActivity()).apply { withExtraLayoutSpace(Utils.dpToPx(360)) }

        }

        // Both stay hidden until the first reply lets updateEmptyState decide.
        requireView().findViewById<ConstraintLayout>(R.id.uiContainerEmpty).visibility = View.GONE
        requireView().findViewById<View>(R.id.uiGuestRegister).visibility = View.GONE

        // isForce is false, so the first load shows no swipe spinner.
        refreshList(false)

        requireView().findViewById<ImageView>(R.id.uiRefresh).setOnClickListener(this)
        requireView().findViewById<View>(R.id.uiGuestRegister).setOnClickListener(this)

    }

    /**
     * initPacket bumps the generation and clears isLoading, so a new first page starts even while
     * an older request is in flight, and that older request's reply is then discarded; loadMore is
     * passed to loadUsers as its scrollToTop flag.
     */
    fun refreshList(isForce: Boolean, loadMore: Boolean = false) {
        requestPack.initPacket()
        requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeRefresh).isRefreshing = isForce
        loadUsers(loadMore)
    }

    /**
     * Only one request runs at a time; the captured generation lets the callbacks tell whether
     * refreshList started a newer request in the meantime.
     */
    fun loadUsers(scrollToTop: Boolean) {
        if (requestPack.isLoading) {
            return
        }
        requestPack.isLoading = true
        val generation = requestPack.generation
        NexusAddress.getUsers(requestPack.packet, object : OnResultListener<GetUsersResponse> {
            override fun onResult(result: GetUsersResponse) {
                // Checked before isLoading is cleared, so a stale reply can't unlock the in-flight
                // state of the newer request.
                if (generation != requestPack.generation) return
                requestPack.isLoading = false
                // isLoading is already reset here, so a reply that arrives after onDestroyView
                // still lets the next load start.
                if (this@PeopleFilterOnlineFragment.view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeRefresh).isRefreshing = false

                when (result.error) {
                    0 -> {
                        // A missing pin means this is the first page of a fresh request
                        var refresh = requestPack.packet.pin == null
                        requestPack.packet.pin = result.pin
                        val loadedIds = result.ids
                        // An empty page ends paging: the scroll listener stops calling loadUsers
                        // until the next refreshList sets isHasMore again.
                        requestPack.isHasMore = !loadedIds.isEmpty()
                        G.cacheManager.putProfiles(result.profiles)
                        if (refresh) {
                            adapter.ids.clear()
                            // The spacer always comes first, e.g. ids a and b become
                            // ["SpaceItemView", "a", "b"], which is three rows.
                            adapter.ids.add("SpaceItemView")
                            adapter.ids.addAll(loadedIds)
                            adapter.notifyDataSetChanged()
                        } else {
                            // Later pages are appended with one notifyItemInserted per id, e.g. 8
                            // rows plus 7 new ids inserts positions 8 through 14.
                            for (s in loadedIds) {
                                adapter.ids.add(s)
                                adapter.notifyItemInserted(adapter.ids.size - 1)
                            }
                        }
                        if (scrollToTop) {
                            requireView().findViewById<RecyclerView>(R.id.uiListPeople).scrollToPosition(0)
                        }
                    }
                    // 404 only ends paging; any other non-zero code changes nothing but the
                    // spinner and the empty state.
                    404 -> {
                        requestPack.isHasMore = false
                    }

                }
                updateEmptyState()
            }
        }, object : OnResultListener<Throwable> {
            override fun onResult(result: Throwable) {
                // Same order as on success: a stale failure is dropped before it can touch
                // isLoading.
                if (generation != requestPack.generation) return
                requestPack.isLoading = false
                if (this@PeopleFilterOnlineFragment.view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeRefresh).isRefreshing = false
                updateEmptyState()
            }
        })
    }

    /**
     * A successful first page always adds the spacer entry, and ids is otherwise only appended to,
     * so ids is empty only while no first page has succeeded; the balloon icon is picked again on
     * every call.
     */
    fun updateEmptyState() {
        requireView().findViewById<ImageView>(R.id.uiBalloonNormalIcon).setImageResource(UIUtils.getRandomBalloonDrawable())
        requireView().findViewById<TextView>(R.id.uiBalloonNormalGuideText).setText(R.string.list_empty_balloon)
        if (adapter.ids.isEmpty()) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeRefresh).visibility = View.INVISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.uiContainerEmpty).visibility = View.VISIBLE
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeRefresh).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.uiContainerEmpty).visibility = View.INVISIBLE
        }
        requireView().findViewById<View>(R.id.uiGuestRegister).visibility = if (G.isGuest())
            View.VISIBLE
        else
            View.GONE
    }

    override fun onClick(v: View?) {
        when (v) {
            // Views are matched by identity against fresh lookups in the fragment's view.
            requireView().findViewById<ImageView>(R.id.uiRefresh) -> {
                if (!Utils.isDestroyedOrDetached(this)) {
                    // Restarts from the first page and scrolls the list to the top when that page
                    // arrives.
                    refreshList(false, loadMore = true)

                    // The refresh button hides for 30 ms and comes back only if the fragment is
                    // still attached and its view still exists.
                    requireView().findViewById<ImageView>(R.id.uiRefresh).visibility = View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeRefresh).postDelayed({
                        if (!Utils.isDestroyedOrDetached(this)) {
                            view?.apply {
                                findViewById<ImageView>(R.id.uiRefresh)?.let {
                                    it.visibility = View.VISIBLE
                                }
                            }
                        }
                    }, 30)

                }
            }
            requireView().findViewById<View>(R.id.uiGuestRegister) -> {
                MainActivity.startNewTask(requireContext())
            }
        }
    }

    /**
     * Mutable paging state that refreshList, loadUsers and the scroll listener share; packet is
     * reused and mutated for every request.
     */
    inner class RequestPack {
        val packet = GetUsersPacket()
        var isLoading = false
        var isHasMore = true
        var generation = 0

        fun initPacket() {
            generation++
            isLoading = false
            packet.id = G.userId
            packet.ticket = G.ticket
            packet.langs = G.speaks.langCode
            // After initPacket at most one of langs and learnLangs is non-null, since learnLangs
            // is filled only when langs is null.
            packet.learnLangs = if (packet.langs == null) {
                G.userProfile?.getLangsEqualOrOver(4)
            } else null
            packet.pin = null
            // Page size: each request asks for 7 users.
            packet.count = 7
            isHasMore = true
        }
    }

    companion object {
        /**
         * Shared by all instances, so it holds only the most recently created fragment.
         */
        private var instanceRef = WeakReference<PeopleFilterOnlineFragment>(null)

        fun getInstanceRef(): WeakReference<PeopleFilterOnlineFragment> {
            return instanceRef
        }

        fun newInstance(): PeopleFilterOnlineFragment {
            return PeopleFilterOnlineFragment()
        }
    }
}
