/*
 * Shows a paged list of user ids loaded with Nexus.getFollows, where kind picks the title, the
 * empty-state text and the list that is requested. refresh resets the shared RequestPack and asks
 * for the first page. Binding a row near the end of the adapter fires the EndlessScrollListener,
 * which asks for the next page using the pin returned by the previous response. RequestPack's
 * isLoading flag keeps at most one call in flight, and its generation counter lets a result that
 * arrives after a refresh be dropped and the request resent. Each successful result either
 * replaces or extends the adapter's ids, then bindEmptyState chooses between the list and the
 * empty balloon.
 */
package com.dramelor.ziktalk2.ui.follow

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
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.GetFollowsPacket
import com.dramelor.ziktalk2.data.response.GetFollowsResponse
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import com.dramelor.ziktalk2.ui.user.SimpleUserItemView
import com.dramelor.ziktalk2.ui.user.SimpleUserViewBase
import com.dramelor.ziktalk2.utils.UIUtils
import kotlinx.android.synthetic.main.fragment_follow.*

class FollowFragment: Fragment() {
    // Stays null when no id argument was given; reset then requests G.userId's own list.
    private var userId: String? = null
    // Holds -1 until onViewCreated reads the arguments; 0, 1 and 2 set a title, and the value is
    // also passed to Nexus.getFollows.
    private var kind = -1
    private var adapter = FollowAdapter()
    private val requestPack = RequestPack()
    private val clickListener = ViewClickListener()

    // Paging state shared by refresh, the scroll listener and both result callbacks.
    inner class RequestPack
    {
        var isLoading = false
        // Incremented by each reset; requestFollows captures it, so a mismatch in a callback shows
        // that a refresh happened while the call was in flight.
        var generation = 0
        var packet = GetFollowsPacket()
            private set
        var hasMore = true

        fun reset() {
            packet.id = G.userId
            packet.ticket = G.ticket
            packet.otherId = userId ?: G.userId
            // A null pin marks the next response as a first page, which replaces the list instead
            // of appending to it.
            packet.pin = null
            generation++
            packet.count = 14
            // Re-enables paging after a 404 or an empty page. isLoading is left alone, so a call
            // already in flight still blocks new ones.
            hasMore = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ZLog.d("FollowFragment", "onCreateView : " + System.identityHashCode(this))
        return inflater.inflate(R.layout.fragment_follow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = arguments
        if (args != null) {
            userId = args.getString("id")
            kind = args.getInt("kind")
        }

        when (kind) {
            0 -> uiBar.findViewById<TextView>(R.id.uiTitle).text = getString(R.string.following)
            1 -> uiBar.findViewById<TextView>(R.id.uiTitle).text = getString(R.string.followers)
            2 -> uiBar.findViewById<TextView>(R.id.uiTitle).text = getString(R.string.likes)
        }

        uiSwipeRefresh.setOnRefreshListener {
            if (!Utils.isDestroyedOrDetached(this@FollowFragment)) refresh(true)
        }

        adapter.setEndlessScrollListener(object : EndlessScrollListener {
            private var lastLoadMillis: Long = 0
            override fun onScroll(pos: Int): Boolean {
                ZLog.d("FollowFragment", "onLoadMore : position=$pos")
                val nowMillis = System.currentTimeMillis()
                // Loads only when no call is in flight, at least 10 ms have passed since the last
                // load, and the last page was not empty.
                if (!requestPack.isLoading) {
                    // 10ms 이내의 연속 호출 방지
                    if (nowMillis - lastLoadMillis > 10) {
                        if (requestPack.hasMore) {
                            lastLoadMillis = nowMillis
                            requestFollows()
                        }
                    }
                }
                // Returns true whether or not a load was started.
                return true
            }
        })
        this.uiList.adapter = adapter
        this.uiList.setItemViewCacheSize(9)
        val layoutManager = ExtraLinearLayoutManager(requireActivity())
        layoutManager.withExtraLayoutSpace(Utils.dpToPx(360))
        this.uiList.layoutManager = layoutManager

        // Loads the first page without showing the swipe spinner.
        refresh(false)
    }

    private fun bindEmptyState() {
        this.uiBalloonNormalIcon.setImageResource(UIUtils.getRandomBalloonDrawable())
        val text = when (kind) {
            0 -> getString(R.string.following_balloon)
            1 -> getString(R.string.follower_balloon)
            else -> getString(R.string.list_empty_balloon)
        }
        this.uiBalloonNormalGuideText.text = text
        // The empty balloon replaces the list only while no ids are held.
        if (adapter.ids.isEmpty()) {
            this.uiSwipeRefresh.visibility = View.INVISIBLE
            this.uiContainerEmpty.visibility = View.VISIBLE
        } else {
            this.uiSwipeRefresh.visibility = View.VISIBLE
            this.uiContainerEmpty.visibility = View.INVISIBLE
        }
    }

    // animation is true only for a user swipe, so the spinner shows only then.
    private fun refresh(animation: Boolean) {
        ZLog.d("FollowFragment", "refresh")
        requestPack.reset()
        this.uiSwipeRefresh.isRefreshing = animation
        requestFollows()
    }

    private fun requestFollows() {
        // At most one request is in flight. Later scroll calls are dropped until a result clears
        // the flag; a refresh made meanwhile is sent when the older result arrives.
        if (requestPack.isLoading) return
        requestPack.isLoading = true
        // The captured value is compared when the result comes back.
        val generation = requestPack.generation
        Nexus.getFollows(kind, requestPack.packet, object: OnResultListener<GetFollowsResponse> {
            override fun onResult(response: GetFollowsResponse) {
                // Cleared before the detach and generation checks, so a dropped result does not
                // leave later requests blocked.
                requestPack.isLoading = false
                if (Utils.isDestroyedOrDetached(this@FollowFragment)) return
                if (generation != requestPack.generation) {
                    requestFollows()
                    return
                }
                this@FollowFragment.uiSwipeRefresh.isRefreshing = false
                when (response.error) {
                    0 -> {
                        var needToFullRefresh = false
                        // The pin must be checked before it is overwritten by the response's pin.
                        if (requestPack.packet.pin == null) needToFullRefresh = true
                        requestPack.packet.pin = response.pin
                        val ids = response.ids
                        // An empty page ends paging until the next reset.
                        requestPack.hasMore = ids.isNotEmpty()
                        G.cacheManager.putProfiles(response.profiles)
                        if (needToFullRefresh) {
                            // A copy of the response list becomes the adapter's list, and the
                            // whole list is redrawn.
                            adapter.ids = ArrayList(ids)
                            adapter.notifyDataSetChanged()
                        } else {
                            // Later pages are appended one id at a time, each announced at the new
                            // last index.
                            for (id in ids) {
                                adapter.ids.add(id)
                                adapter.notifyItemInserted(adapter.ids.size - 1)
                            }
                        }
                    }
                    // 404 stops paging and leaves the list as it is; other error codes change
                    // nothing but the empty state.
                    404 -> requestPack.hasMore = false
                }
                bindEmptyState()
            }
        }
        ,
        object: OnResultListener<Throwable> {
            // A failure leaves the list, the pin and hasMore unchanged, so a later scroll or
            // refresh retries the same page.
            override fun onResult(result: Throwable) {
                requestPack.isLoading = false
                if (Utils.isDestroyedOrDetached(this@FollowFragment)) return
                if (generation != requestPack.generation) {
                    requestFollows()
                    return
                }
                this@FollowFragment.uiSwipeRefresh.isRefreshing = false
            }
        })
    }

    inner class FollowAdapter (
        var ids: ArrayList<String> = ArrayList()) : RecyclerView.Adapter<FollowViewHolder>() {
        private var scrollListener: EndlessScrollListener? = null

        fun setEndlessScrollListener(endlessScrollListener: EndlessScrollListener) {
            scrollListener = endlessScrollListener
        }

        override fun onBindViewHolder(holder: FollowViewHolder, position: Int) {
            ZLog.d("FollowFragment", "Adapter.onBindViewHolder : pos=$position")
            // Paging is checked separately from this guard, so it runs even if the guard fails.
            if (position < itemCount) {
                val view = holder.itemView as SimpleUserViewBase
                view.setUserId(ids[position])
            }
            // Fires only when the row five from the end is bound: with 14 ids that is position 9.
            // With fewer than 5 ids the target is negative, for example -2 for 3 ids, so such a
            // list never asks for more by scrolling.
            if (position == itemCount - 5) {
                scrollListener?.onScroll(position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowViewHolder {
            // Every row is a SimpleUserItemView sharing the fragment's single click listener.
            val view: LinearLayout = SimpleUserItemView(context!!)
            view.setOnClickListener(clickListener)
            return FollowViewHolder(view)
        }

        override fun getItemCount(): Int {
            return ids.size
        }
    }

    inner class FollowViewHolder(private val containerView: View)
        : RecyclerView.ViewHolder(containerView)

    inner class ViewClickListener: View.OnClickListener {
        override fun onClick(view: View) {
            // The profile id is read from the clicked row's view, not from the adapter's ids.
            val data = (view as SimpleUserViewBase).simpleProfileData
            PersonProfileActivity.start(context!!, data.id)
        }
    }

    companion object {
        fun newInstance(id: String?, kind: Int): FollowFragment {
            val args = Bundle()
            // A null id is not stored, so args.getString returns null and the fragment requests
            // the current user's list.
            if (id != null) {
                args.putString("id", id)
            }
            args.putInt("kind", kind)

            val fragment = FollowFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
