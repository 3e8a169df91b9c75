/*
 * Shows a lesson's web content as the first row of a list, followed by tutors fetched from the
 * server, and keeps that list current by polling for changes. onCreate builds the adapter around a
 * fixed content row, starts the lesson and schedules the first poll. When the lesson starts,
 * startLesson loads its URL and then calls loadTutors, which fills adapter.mIds with a
 * "ContentItemView" marker at index 0 and creates changesPacket holding the server's pin.
 * pollChanges sends a change request only once changesPacket exists and reschedules itself every 5
 * seconds. onPause and onResume halt and restart that loop through the paused and pollStopped
 * flags.
 */
package com.dramelor.ziktalk2.ui.lesson.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.GetTutors3ChangesPacket
import com.dramelor.ziktalk2.data.GetTutors3Packet
import com.dramelor.ziktalk2.data.LessonData
import com.dramelor.ziktalk2.data.StartLessonPacket
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.data.response.GetTutors3ChangesResponse
import com.dramelor.ziktalk2.data.response.GetTutors3bResponse
import com.dramelor.ziktalk2.data.response.StartLessonResponse
import com.dramelor.ziktalk2.databinding.ActivityLessonDetailBinding
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.reusable.Bartender
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import com.dramelor.ziktalk2.ui.reusable.FixedAspectRatioFrameLayout
import com.dramelor.ziktalk2.ui.reusable.WebViewKeeper
import com.dramelor.ziktalk2.ui.widget.AutoDelayDestroyWebView

import org.parceler.Parcels

class LessonDetailActivity : AppCompatActivity() {
    companion object {
        /**
         * The extra key "lessonData" must match the one onCreate unwraps with Parcels.unwrap.
         */
        fun createIntent(context: Context, lessonData: LessonData): Intent {
            val intent = Intent(context, LessonDetailActivity::class.java)
            intent.putExtra("lessonData", Parcels.wrap(lessonData))
            return intent
        }
    }

    /**
     * Stays null until a tutor load succeeds, and loadTutors resets it to null on entry, so
     * pollChanges sends nothing while a reload is pending or after a failed one.
     */
    private var changesPacket: GetTutors3ChangesPacket? = null
    private var paused: Boolean = false
    /**
     * Records that the poll loop ended, so onResume restarts it once instead of adding a second
     * concurrent loop.
     */
    private var pollStopped: Boolean = false
    private lateinit var frameTouchListener: View.OnTouchListener

    private lateinit var binding: ActivityLessonDetailBinding
    private lateinit var adapter: LessonDetailAdapter
    /**
     * One packet is reused for every load; fields not overwritten keep their earlier values, which
     * is what happens to the languages for guests or when no profile is cached.
     */
    private val tutorsPacket = GetTutors3Packet()
    private lateinit var lessonData: LessonData
    private lateinit var webViewKeeper: WebViewKeeper
    private lateinit var contentItemView: LessonDetailContentItemView
    private lateinit var layoutManager: ExtraLinearLayoutManager

    /**
     * showProgress is true only for swipe-to-refresh; then a successful reply also restarts the
     * lesson and swaps in a new content view and web view.
     */
    private fun loadTutors(showProgress: Boolean) {
        ZLog.d("LessonsFragment", "refresh")
        changesPacket = null
        tutorsPacket.id = G.userId
        tutorsPacket.ticket = G.ticket
        if (!G.isGuest()) {
            val data: UserProfileData? = G.userProfile
            if (data != null) {
                // Takes the first learned language; this throws if mLearnLangCodes is null or
                // empty.
                tutorsPacket.learnLang = data.mLearnLangCodes!!.get(0)
                tutorsPacket.nativeLang = data.getNativeLanguageCode()
            }
        }
        tutorsPacket.flags = 3

        binding.refreshLayout.isRefreshing = showProgress
        Nexus.getTutors3b(tutorsPacket, object : OnResultListener<GetTutors3bResponse> {
            override fun onResult(result: GetTutors3bResponse) {
                binding.refreshLayout.isRefreshing = false
                // Both 0 and 1 are treated as a usable list.
                if (result.error == 0 || result.error == 1) {
                    changesPacket = GetTutors3ChangesPacket()
                    if (changesPacket != null) {
                        changesPacket!!.id = G.userId
                        changesPacket!!.pin = result.pin
                        G.cacheManager.putProfiles(result.profiles)
                        // mIds is replaced with a fresh copy, so the marker is re-added on every
                        // load and tutor rows sit one position after their index in result.ids;
                        // ids [a, b] become [ContentItemView, a, b].
                        adapter.mIds = ArrayList(result.ids)
                        // The first row holds the lesson content view.
                        if (adapter.mIds.isEmpty()) {
                            adapter.mIds.add("ContentItemView")
                        } else {
                            adapter.mIds.add(0, "ContentItemView")
                        }
                        // startLesson calls loadTutors(false) when it succeeds, so a refresh ends
                        // with a second load that keeps the new content view.
                        if (showProgress) {
                            startLesson()
                            contentItemView = LessonDetailContentItemView(this@LessonDetailActivity)
                            contentItemView.findViewById<FixedAspectRatioFrameLayout>(R.id.uiFrameLessonContent)
                                .setOnTouchListener(frameTouchListener)
                            adapter.mContentItemViewHolder = LessonDetailViewHolder(contentItemView)
                            // The content row must not be recycled, or its web view could be
                            // rebound to a tutor row.
                            adapter.mContentItemViewHolder.setIsRecyclable(false)
                            webViewKeeper.clearAll()
                            webViewKeeper.addWebView(adapter.mContentItemViewHolder,
                                contentItemView.findViewById<AutoDelayDestroyWebView>(R.id.uiLessonContent)
                            )
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
                // Runs for every reply, error or not; a size of 1 means only the content row, so
                // the tutor description is hidden.
                contentItemView.findViewById<View>(R.id.uiTutorsDesc).setVisibility(
                    if (adapter.mIds.size <= 1) View.GONE else View.VISIBLE
                )
            }
        }, OnResultListener { obj: Throwable? -> binding.refreshLayout.isRefreshing = false }
        )
    }

    /**
     * Shows a non-cancelable indicator while asking the server to start the lesson; reply codes
     * other than 0 only dismiss it, and failures go to G.createErrorListener with the same dialog.
     */
    private fun startLesson() {
        val id = G.userId
        val ticket = G.ticket
        val lessonId = lessonData.id
        val learnLang = GlobalHelper.learnLanguageCode
        val packet = StartLessonPacket(id, ticket, null, lessonId, null, learnLang, 1)
        val dialog = CommonIndicator.show(this@LessonDetailActivity, false)

        val listener: OnResultListener<StartLessonResponse> = object : OnResultListener<StartLessonResponse> {
            override fun onResult(result: StartLessonResponse) {
                dialog.dismiss()
                if (result.error == 0) {
                    // contentItemView is read when the reply arrives, not when the request was
                    // made, so after a refresh the URL goes into the newly built view.
                    contentItemView.loadLessonUrl(result.entry)
                    if (!Utils.isDestroyedOrDetached(this@LessonDetailActivity)) {
                        loadTutors(false)
                    }
                }
            }
        }

        val errListener = G.createErrorListener(this@LessonDetailActivity, dialog)
        NexusAddress.startLesson(packet, listener, errListener)
    }

    /**
     * Each call posts one delayed callback on the bar view; nothing here removes pending ones.
     */
    fun schedulePoll(milliSecond: Long) {
        binding.bartenderView.postDelayed( Runnable {
            pollChanges()
        }, milliSecond)
    }

    fun pollChanges() {
        val handlingActivity = G.activityTracker.currentActivity
        // The loop ends when paused or when G.activityTracker reports another activity in front;
        // pollStopped lets onResume start it again.
        if (paused || this != handlingActivity) {
            pollStopped = true
            return
        }

        // With no packet yet, the method just retries in 5 seconds.
        if (changesPacket == null) {
            if (!Utils.isDestroyedOrDetached(this@LessonDetailActivity)) {
                schedulePoll(5000)
            }
            return
        }

        val listener: OnResultListener<GetTutors3ChangesResponse> = object : OnResultListener<GetTutors3ChangesResponse> {
            override fun onResult(result: GetTutors3ChangesResponse) {
                // Replies that arrive after another activity became current are ignored.
                if (this@LessonDetailActivity != handlingActivity) {
                    return
                }
                when (result.error) {
                    0 -> {
                        // A new packet with the reply's pin replaces the old one, so the next
                        // request asks for changes since this reply.
                        changesPacket = GetTutors3ChangesPacket()
                        if (changesPacket != null) {
                            changesPacket!!.id = G.userId
                            changesPacket!!.pin = result.pin
                            val userIds = adapter.mIds
                            // ids and statuses are parallel lists; each status is stored as a byte
                            // in the online cache. With mIds [ContentItemView, a] and reply ids
                            // [a, c], row 1 is rebound and c is appended and inserted at index 2.
                            for (i in result.ids.indices) {
                                val userId = result.ids[i]
                                val status = (result.statuses[i] as Number).toByte()
                                G.cacheManager.onlineStatusCache.put(userId, status)
                                val adapterIndex = userIds.indexOf(userId)
                                if (adapterIndex == -1) {
                                    userIds.add(userId)
                                    adapter.notifyItemInserted(userIds.size - 1)
                                } else {
                                    // Writing the same id back leaves the list as it was; the
                                    // notify makes the row rebind with the new status.
                                    userIds.set(adapterIndex, userId)
                                    adapter.notifyItemChanged(adapterIndex)
                                }
                            }
                        }
                    }

                    // Code 1 forces a full reload without the spinner; other codes leave the list
                    // untouched.
                    1 -> loadTutors(false)
                }
                contentItemView.findViewById<View>(R.id.uiTutorsDesc).setVisibility(
                    if (adapter.mIds.size <= 1) View.GONE else View.VISIBLE
                )
            }
        }

        // The next poll is scheduled right after sending, independent of when this reply arrives.
        NexusAddress.getTutorChanges(changesPacket!!, listener, null)
        if (!Utils.isDestroyedOrDetached(this@LessonDetailActivity)) {
            schedulePoll(5000)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLessonDetailBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        lessonData = Parcels.unwrap(intent.getParcelableExtra("lessonData")) as LessonData
        val bar: Bartender = binding.bartenderView
        val titleView = bar.findViewById<TextView>(R.id.uiTitle)
        titleView.setText(lessonData.title)
        startLesson()

        contentItemView = LessonDetailContentItemView(this)
        // The lambdas read webViewKeeper only when the adapter invokes them, so it can be assigned
        // below.
        adapter = LessonDetailAdapter(this,
            LessonDetailViewHolder(contentItemView),
            lessonData.id,
            { webView -> webViewKeeper.onViewAttachedToWindow(webView) },
            { webView -> webViewKeeper.showWebView(webView) }
        )
        adapter.mContentItemViewHolder.setIsRecyclable(false)

        webViewKeeper = WebViewKeeper(binding.frameLayout)
        webViewKeeper.addWebView(adapter.mContentItemViewHolder,
            contentItemView.findViewById<AutoDelayDestroyWebView>(R.id.uiLessonContent)
        )

        binding.recyclerView.setAdapter(adapter)
        // Keeps up to 9 detached rows bound and, with the extra layout space below, lays out rows
        // beyond the screen, so tutor rows and their web views are rebuilt less often.
        binding.recyclerView.setItemViewCacheSize(9)

        layoutManager = ExtraLinearLayoutManager(this)
        layoutManager.withExtraLayoutSpace(Utils.dpToPx(360))
        binding.recyclerView.setLayoutManager(layoutManager)

        // Pressing inside the lesson frame stops the list from intercepting the gesture so the web
        // content gets drags; lifting hands scrolling back. Returning false lets the touch
        // continue to the frame's own handling.
        frameTouchListener = object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> binding.recyclerView.requestDisallowInterceptTouchEvent(
                            true
                        )
                        MotionEvent.ACTION_UP -> binding.recyclerView.requestDisallowInterceptTouchEvent(
                            false
                        )
                    }
                    return false
                }
            }
        contentItemView.findViewById<FixedAspectRatioFrameLayout>(R.id.uiFrameLessonContent)
            .setOnTouchListener(frameTouchListener)

        binding.refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (!Utils.isDestroyedOrDetached(this@LessonDetailActivity)) {
                    loadTutors(true)
                }
            }
        })

        // Once scrolling stops, profiles are requested for visible tutor rows missing from the
        // cache; the position check skips the -1 range reported when nothing is visible.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return
                }

                val userIds = adapter.mIds
                for (pos in layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()) {
                    if (pos >= 0 && pos < userIds.size) {
                        val userId = userIds[pos]
                        if (userId == "ContentItemView") {
                            continue
                        }
                        if (G.cacheManager.profileCache.get(userId) != null) {
                            continue
                        }
                        // Fetch profiles of visible tutors that are not cached yet.
                        Nexus.getUserProfileCache(userId)
                    }
                }
            }
        })

        // The first poll runs after 3 seconds; if no tutor list has loaded by then, pollChanges
        // just reschedules.
        schedulePoll(3000)
    }

    override fun onPause() {
        super.onPause()
        // The pending poll sees this flag on its next tick and ends the loop.
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
        // If the app resumes before a pending tick runs, that tick keeps the loop alive and
        // nothing new is scheduled here.
        if (pollStopped) {
            pollStopped = false
            schedulePoll(5000)
        }
    }
}
