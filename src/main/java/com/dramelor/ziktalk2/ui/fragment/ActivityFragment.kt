/*
 * Shows the signed-in user's notifications as a paged RecyclerView list and opens a post or a
 * person's profile when a row is tapped. refresh resets the RequestPack cursor and calls
 * requestNotifications. A response to a request sent with a null pin replaces the adapter's list,
 * and later responses append to it. Each response's pin is stored as the cursor for the next page,
 * which the adapter asks for through the EndlessScrollListener when it binds the row five from the
 * end. The companion keeps a weak reference to the instance between onCreate and onDestroy.
 */
package com.dramelor.ziktalk2.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.GetNotificationsPacket
import com.dramelor.ziktalk2.data.NotificationCommentTypeData
import com.dramelor.ziktalk2.data.NotificationData
import com.dramelor.ziktalk2.data.NotificationEarnTypeData
import com.dramelor.ziktalk2.data.NotificationFollowTypeData
import com.dramelor.ziktalk2.data.NotificationLikeTypeData
import com.dramelor.ziktalk2.data.NotificationMentionTypeData
import com.dramelor.ziktalk2.data.NotificationReferTypeData
import com.dramelor.ziktalk2.data.NotificationReferredTypeData
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.feed.detail.FeedDetailActivity
import com.dramelor.ziktalk2.ui.main.MainActivity
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import com.dramelor.ziktalk2.ui.view.ActivityItemView
import com.dramelor.ziktalk2.utils.UIUtils

import kotlinx.android.synthetic.main.activity_fragment.*

import java.lang.ref.WeakReference

class ActivityFragment : Fragment(), View.OnClickListener {
    /**
     * Kept in a field, so the loaded list outlives the view, and onViewCreated attaches it to each
     * new RecyclerView.
     */
    private var adapter = ActivityAdapter()
    /**
     * Shared paging state: requestNotifications, refresh and the scroll listener all read or
     * change its packet and its isLoading and canLoadMore flags.
     */
    private val requestPack = RequestPack()
    /**
     * One listener instance is set on every row view that onCreateViewHolder builds.
     */
    private val clickListener = ViewClickListener()

    /**
     * Picks a new random balloon icon on each call, then chooses which of the guest panel, the
     * empty panel and the list is visible.
     */
    private fun updateEmptyState() {
        uiBalloonGuestIcon.setImageResource(UIUtils.getRandomBalloonDrawable())
        uiBalloonGuestGuideText.setText(R.string.notification_balloon)

        uiBalloonNormalIcon.setImageResource(UIUtils.getRandomBalloonDrawable())
        uiBalloonNormalGuideText.setText(R.string.notification_balloon)

        // A guest sees only the guest panel, whatever the adapter holds.
        if (G.isGuest()) {//guest
            uiSwipeRefresh.visibility = View.INVISIBLE
            uiContainerEmpty.visibility = View.INVISIBLE
            uiContainerGuest.visibility = View.VISIBLE
        } else {
            if (adapter.notifications.isEmpty()) {
                uiSwipeRefresh.visibility = View.INVISIBLE
                uiContainerEmpty.visibility = View.VISIBLE
            } else {
                uiSwipeRefresh.visibility = View.VISIBLE
                uiContainerEmpty.visibility = View.INVISIBLE
            }
            uiContainerGuest.visibility = View.INVISIBLE
        }
    }

    /**
     * The isLoading guard keeps at most one request in flight, so repeated scroll triggers or
     * refreshes do not stack requests.
     */
    private fun requestNotifications() {
        if (requestPack.isLoading) {
            return
        }
        requestPack.isLoading = true
        // The pin at send time, compared in both callbacks to tell whether refresh cleared it
        // while the request was out.
        val sentPin = requestPack.getPacket().pin
        NexusAddress.getNotifications(
            requestPack.getPacket(),
            OnResultListener { response ->
                requestPack.isLoading = false
                // isLoading is cleared before this check, so a later refresh can send again even
                // when the view is gone and nothing here is updated.
                if (view == null) return@OnResultListener
                // A refresh during this request cleared the pin; this page is dropped and the
                // first page is asked for instead.
                if (requestPack.getPacket().pin != sentPin) {
                    requestNotifications()
                    return@OnResultListener
                }
                uiSwipeRefresh.isRefreshing = false
                when (response.error) {
                    0 -> {
                        // A null pin means this was a first page, so the list is replaced.
                        // Otherwise each item is appended and announced on its own, e.g. 14 rows
                        // followed by a page of 14 become 28, with positions 14 to 27 each
                        // inserted.
                        val noftications = response.notifications
                        if (requestPack.getPacket().pin == null) {
                            adapter.notifications = ArrayList(noftications)
                            adapter.notifyDataSetChanged()
                        } else {
                            noftications?.forEach {
                                adapter.notifications.add(it)
                                adapter.notifyItemInserted(adapter.notifications.size - 1)
                            }
                        }
                        // The server's pin becomes the cursor that the next page request sends.
                        requestPack.getPacket().pin = response.pin
                        // An empty page stops further scroll loading until refresh sets
                        // canLoadMore back to true.
                        requestPack.canLoadMore = noftications!!.isNotEmpty()
                    }
                    // 404 stops paging and keeps the current rows; other error codes change
                    // neither the list nor the flags.
                    404 -> {
                        requestPack.canLoadMore = false
                    }
                }
                updateEmptyState()
            },
            OnResultListener {
                requestPack.isLoading = false
                if (view == null) return@OnResultListener
                if (requestPack.getPacket().pin != sentPin) {
                    requestNotifications()
                    return@OnResultListener
                }
                uiSwipeRefresh.isRefreshing = false
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("ActivityFragment", "onCreate")
        super.onCreate(savedInstanceState)
        // Published so that other code can reach this instance through getCurrentFragment.
        currentFragment = WeakReference(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        ZLog.d("ActivityFragment", "onCreateView : ${System.identityHashCode(this)}")
        return inflater.inflate(R.layout.activity_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the reference so the companion stops returning this fragment after it is
        // destroyed.
        currentFragment.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        uiSwipeRefresh.setOnRefreshListener {
            // Runs only while the fragment is still attached, since refresh touches its views.
            if (!Utils.isDestroyedOrDetached(this)) {
                refresh(true)
            }
        }
        adapter.setScrollListener(object : EndlessScrollListener {
            // Time of the last page request. Together with isLoading and canLoadMore, it drops
            // triggers that come within 10 ms of it; a trigger 5 ms after one that sent a request
            // does nothing.
            private var lastLoadTime: Long = 0

            override fun onScroll(page: Int): Boolean {
                ZLog.d("ActivityFragment", "onLoadMore : position=$page")
                val currentTime = System.currentTimeMillis()
                if (!requestPack.isLoading &&
                    (currentTime - lastLoadTime) > 10 &&
                    requestPack.canLoadMore
                ) {
                    lastLoadTime = currentTime
                    requestNotifications()
                }
                return true
            }
        })

        uiListActivity.adapter = adapter
        uiListActivity.setItemViewCacheSize(9)
        uiListActivity.layoutManager = ExtraLinearLayoutManager(requireActivity()).also {
            it.withExtraLayoutSpace(Utils.dpToPx(360))
        }

        // The first load hides the swipe spinner; only a pull-to-refresh shows it.
        refresh(false)

        uiBottomGuestRegister.setOnClickListener(this)
    }

    /**
     * refreshing sets whether the swipe spinner is shown while the first page loads.
     */
    fun refresh(refreshing: Boolean) {
        ZLog.d("ActivityFragment", "refresh")
        // Clearing the pin makes the next response replace the whole list. If a request is already
        // in flight, the call below returns early, and that pending response then sees the changed
        // pin, is dropped, and asks for the first page again.
        requestPack.reset()
        uiSwipeRefresh.isRefreshing = refreshing
        requestNotifications()
    }

    private inner class RequestPack {
        private var packet = GetNotificationsPacket()
        var isLoading = false
        var canLoadMore = true

        fun getPacket(): GetNotificationsPacket {
            return packet
        }

        /**
         * Called before every first-page load. It reads G.userId and G.ticket again, so a changed
         * login is picked up, asks for 14 items a page and clears the pin. It does not touch
         * isLoading; the in-flight case is handled through the pin comparison in the callbacks.
         */
        fun reset() {
            packet.id = G.userId
            packet.ticket = G.ticket
            packet.count = 14
            packet.pin = null
            canLoadMore = true
        }
    }

    /**
     * Opens what a row points to, based on the notification's type code. Codes 2 and 4 open the
     * post at a comment, 3 opens the post, and 1, 5, 6 and 7 open a person's profile. If the
     * payload cannot be parsed, or the code is none of these, the tap does nothing.
     */
    inner class ViewClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Every row is built as an ActivityItemView in onCreateViewHolder, so this cast
            // matches the views this listener is set on.
            val itemView = v as ActivityItemView
            val notificationData = itemView.mNotificationData
            when (notificationData.type) {
                2 -> {
                    val notificationCommentTypeData =
                        GlobalHelper.parseJson(
                            notificationData.data,
                            NotificationCommentTypeData::class.java
                        ) ?: return
                    val intent = FeedDetailActivity.newIntent(
                        requireContext(),
                        notificationCommentTypeData.postId!!,
                        false,
                        true,
                        2,
                        notificationCommentTypeData.commentId
                    )
                    startActivity(intent)
                }
                3 -> {
                    val notificationLikeTypeData =
                        GlobalHelper.parseJson(
                            notificationData.data,
                            NotificationLikeTypeData::class.java
                        ) ?: return
                    startActivity(
                        FeedDetailActivity.newIntent(
                            requireContext(),
                            notificationLikeTypeData.postId!!,
                            false,
                            false,
                            0
                        )
                    )
                }
                1 -> {
                    val notificationFollowTypeData =
                        GlobalHelper.parseJson(
                            notificationData.data,
                            NotificationFollowTypeData::class.java
                        ) ?: return
                    PersonProfileActivity.start(context!!, notificationFollowTypeData.followerId)
                }
                4 -> {
                    val notificationMentionTypeData =
                        GlobalHelper.parseJson(
                            notificationData.data,
                            NotificationMentionTypeData::class.java
                        ) ?: return
                    // Same arguments as type 2, taking the post and comment ids from the mention
                    // payload.
                    val intent = FeedDetailActivity.newIntent(
                        requireContext(),
                        notificationMentionTypeData.postId!!,
                        false,
                        true,
                        2,
                        notificationMentionTypeData.commentId
                    )
                    startActivity(intent)
                }
                5 -> {
                    val notificationEarnTypeData =
                        GlobalHelper.parseJson(
                            notificationData.data,
                            NotificationEarnTypeData::class.java
                        ) ?: return
                    PersonProfileActivity.start(context!!, notificationEarnTypeData.uid)
                }
                6 -> {
                    val notificationReferredTypeData =
                        GlobalHelper.parseJson(
                            notificationData.data,
                            NotificationReferredTypeData::class.java
                        ) ?: return
                    PersonProfileActivity.start(context!!, notificationReferredTypeData.uid)
                }
                7 -> {
                    val notificationReferTypeData =
                        GlobalHelper.parseJson(
                            notificationData.data,
                            NotificationReferTypeData::class.java
                        ) ?: return
                    PersonProfileActivity.start(context!!, notificationReferTypeData.uid)
                }
            }
        }
    }

    inner class ActivityAdapter : RecyclerView.Adapter<ActivityViewHolder>() {
        private var scrollListener: EndlessScrollListener? = null
        var notifications = ArrayList<NotificationData>()

        /**
         * The last row hides its separator, so the list ends without a trailing line.
         */
        private val lastIndex: Int
            get() = itemCount - 1

        override fun getItemCount(): Int {
            return notifications.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
            val view: LinearLayout = ActivityItemView(context!!)
            view.setOnClickListener(clickListener)
            return ActivityViewHolder(view)
        }

        override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
            ZLog.d("ActivityFragment", "Adapter.onBindViewHolder : pos=$position")
            if (position < itemCount) {
                val activityItemView = holder.itemView as ActivityItemView
                val notificationData = notifications[position]
                activityItemView.bindNotification(notificationData)
                activityItemView.findViewById<View>(R.id.uiSeparator).visibility =
                    if (position == lastIndex) View.GONE else View.VISIBLE
            }
            // Loading starts five rows before the end, e.g. with 14 rows, binding position 9 calls
            // onScroll(9). With fewer than five rows, itemCount - 5 is negative and never matches
            // a position, so scrolling never asks for more.
            if (position == itemCount - 5) {
                if (scrollListener != null) {
                    scrollListener!!.onScroll(position)
                }
            }
        }

        /**
         * Only one listener is kept; a later call replaces the earlier one.
         */
        public fun setScrollListener(endlessScrollListener: EndlessScrollListener) {
            scrollListener = endlessScrollListener
        }
    }

    inner class ActivityViewHolder(private val containerView: View) : RecyclerView.ViewHolder(
        containerView
    )

    companion object {
        /**
         * A static slot that holds at most one live instance; onCreate overwrites it and onDestroy
         * clears it.
         */
        private var currentFragment: WeakReference<ActivityFragment?> =
            WeakReference<ActivityFragment?>(null)

        fun getCurrentFragment(): WeakReference<ActivityFragment?> {
            return currentFragment
        }
    }

    /**
     * Only the guest register button is handled; it starts MainActivity through startNewTask.
     */
    override fun onClick(v: View?) {
        when (v) {
            uiBottomGuestRegister -> {
                MainActivity.startNewTask(requireContext())
            }
        }
    }
}
