/*
 * Shows a user's profile, the viewer's own or another user's, as a RecyclerView whose first row is
 * the profile header, followed by that user's posts loaded page by page. onCreate reads the "id"
 * extra, renders any cached profile at once and registers a one-shot profile cache listener. That
 * listener's update calls setProfile with fromServer true, which restarts post loading from the
 * first page. setProfile also chooses the visible bottom bar (guest, own profile, or another user
 * with follow, call and message actions) and registers a one-shot online-status listener for the
 * call button. loadPosts and the endless-scroll callback share the page cursor and loading flag
 * kept in requestPack.
 */
package com.dramelor.ziktalk2.ui.person

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Helper
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.GetUserPostsPacket
import com.dramelor.ziktalk2.data.IdTicketOtherIdCustomPacket
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.data.response.GetPostsResponse
import com.dramelor.ziktalk2.global.GlobalCall
import com.dramelor.ziktalk2.global.GlobalChat
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalImage
import com.dramelor.ziktalk2.global.GlobalProfile
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonStatefulButtonVertical.State.DISABLE
import com.dramelor.ziktalk2.ui.common.CommonStatefulButtonVertical.State.ENABLE
import com.dramelor.ziktalk2.ui.common.CommonStatefulButtonVertical.State.WORKING
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.main.MainActivity
import com.dramelor.ziktalk2.ui.reusable.CacheListener
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import com.dramelor.ziktalk2.ui.reusable.WebViewKeeper
import com.dramelor.ziktalk2.ui.view.snackbar.ZikSnackBar
import com.dramelor.ziktalk2.ui.widget.RoundedImageView
import kotlinx.android.synthetic.main.activity_person_profile.*

class PersonProfileActivity : AppCompatActivity() {
    // Target user id from the "id" intent extra; when it is null, no listeners are registered and
    // the bottom bar holder is hidden.
    private var personId: String? = null
    // Latest profile passed to setProfile; startCall and toggleOnlineNotification return early
    // while it is null.
    private var profile: UserProfileData? = null
    private lateinit var adapter: PersonProfileAdapter
    // Each listener removes itself through the unregister helpers on its first matching cache
    // update, so the field is null again afterwards.
    private var profileListener: CacheListener<String, UserProfileData>? = null
    private var onlineListener : CacheListener<String,Byte>? = null
    // Pagination state shared by loadPosts and the endless-scroll callback.
    private val requestPack: RequestPack = RequestPack()
    // Built in onCreate before the adapter because the adapter's callbacks and the header's
    // uiVideoView both use it.
    private lateinit var webViewKeeper: WebViewKeeper

    // A second call does nothing, because the field is cleared after removal.
    private fun unregisterOnlineListener() {
        if (onlineListener != null) {
            G.cacheManager.onlineStatusCache.removeListener(personId, onlineListener)
            onlineListener = null
        }
    }

    private fun unregisterProfileListener() {
        if (profileListener != null) {
            G.cacheManager.profileCache.removeListener(personId, profileListener)
            profileListener = null
        }
    }

    // Called after rows were appended: refreshes the whole list and swaps the loading frame for
    // uiMain.
    private fun showContent() {
        adapter.notifyDataSetChanged()
        Helper.hideLoadingFrame(uiLoadingFrame, uiMain)
    }

    // Leaves uiBottomBarBlockedAccount untouched; setProfile sets that bar separately.
    private fun hideBottomBars() {
        uiBottomBar.visibility = View.GONE
        uiBottomBarGuest.visibility = View.GONE
        uiBottomBarMyself.visibility = View.GONE
    }

    // Holds the one packet reused for every page plus the flags that loadPosts consults; it is
    // inner so that resetPacket can read personId.
    inner class RequestPack {
        val packet : GetUserPostsPacket = GetUserPostsPacket()
        var loading: Boolean = false
        var hasMore: Boolean = true

        /**
         * Rewinds to a first page of 7 posts: a null pin asks for the start, and each successful
         * response's pin then moves the cursor forward. The loading flag is left as is, so a
         * request already in flight still blocks a new one.
         */
        fun resetPacket() {
            packet.id = G.userId
            packet.ticket = G.ticket
            packet.otherId = personId
            packet.count = 7
            packet.pin = null

            hasMore = true
        }
    }

    // Only a profile whose online value is 1 can be called; otherwise a toast names the user by
    // replacing {s} in the message. If RECORD_AUDIO or CAMERA is missing, whatever
    // getMissingPermissions returns is requested with request code 1, and the call resumes in
    // onRequestPermissionsResult.
    private fun startCall() {
        val profile = profile ?: return

        // 잠시동안 아직은 상대방이 준비되여있지 않다는 메쓰지를 내보낸다.
        if (profile.online?.toInt() != 1) {
            Toast.makeText(G.context,
                    G.context.getString(R.string.alert_other_not_available_calls).replace("{s}", profile.name!!),
                    Toast.LENGTH_LONG).show()
        } else {
            val missingPermissions = Utils.getMissingPermissions(G.context,
                    arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
            if (missingPermissions.isEmpty()) {
                GlobalCall.startTalking(this, this.profile, null)
            } else {
                // 필요한 권한이 없으면 권한을 요청한다.
                ActivityCompat.requestPermissions(this, missingPermissions, 1)
            }
        }
    }

    // Turning notifications on goes through a yes/no dialog. Its yes action stores 1 in
    // receiveOnlinePush, pushes the profile back into the caches and sends value 1 to the server.
    // Turning them off stores G.onlinePushOff and sends it at once. Both server calls pass null
    // listeners, so their results are not observed here.
    private fun toggleOnlineNotification() {
        val profile = profile ?: return

        val otherId = profile.id
        val myId = G.userId

        // 자기 자신에 대해서는 실행하지 않는다.
        if (otherId == myId) {
            return
        }

        val s = profile.receiveOnlinePush

        if (s == G.onlinePushOff) {
            TwoButtonDialog.showDialogWithButtonResIds(this, null, getString(R.string.dialog_message_user_online_on_notification).replace("{s}", profile.name!!), R.string.answer_yes, R.string.answer_no, {
                if (s == 1) return@showDialogWithButtonResIds

                profile.receiveOnlinePush = 1
                G.cacheManager.updateProfileCaches(profile, true)

                val idTicketOtherIdCustomPacket = IdTicketOtherIdCustomPacket(
                        myId, G.ticket, otherId!!, 1)
                NexusAddress.updateSubscriptionInteger(
                        idTicketOtherIdCustomPacket, null, null)
            })
        } else {
            if (s == G.onlinePushOff) return

            profile.receiveOnlinePush = G.onlinePushOff
            G.cacheManager.updateProfileCaches(this.profile, true)

            val idTicketOtherIdCustomPacket = IdTicketOtherIdCustomPacket(
                    myId, G.ticket, otherId!!, G.onlinePushOff)
            NexusAddress.updateSubscriptionInteger(
                    idTicketOtherIdCustomPacket, null, null)
        }
    }

    // Fetches the next page and appends rows to adapter.infos. With reset false it stops once the
    // server has reported no more pages. With reset true it rewinds the packet first, but still
    // yields to a request that is already running.
    private fun loadPosts(reset: Boolean) {
        if (!reset && !requestPack.hasMore) {
            return
        }

        if (reset) {
            requestPack.resetPacket()
        }

        if (requestPack.loading) {
            return
        }

        requestPack.loading = true
        // The handler clears the loading flag first, so the recursive loadPosts call below is not
        // blocked by it.
        Nexus.getUserPosts(requestPack.packet, OnResultListener<GetPostsResponse> { getPostsResponse ->
            requestPack.loading = false
            val infos = adapter.infos
            // The first post after the header gets no separator, and every later post is preceded
            // by one. The last row is read here, so the list must already hold at least the
            // header.
            var skipSeparator = infos[infos.size - 1] is PersonProfileMainInfo

            when(getPostsResponse.error) {
                0 -> {
                    requestPack.packet.pin = getPostsResponse.pin
                    // Only more == 1 counts as further pages existing.
                    requestPack.hasMore = getPostsResponse.more == 1

                    // add to cache
                    getPostsResponse.posts = G.cacheManager.updateGetMaster(getPostsResponse.posts)

                    for (postData in getPostsResponse.posts) {
                        if (!skipSeparator) {
                            infos.add(PersonProfileSeparatorInfo())
                        } else {
                            skipSeparator = false
                        }
                        infos.add(PersonProfilePostingArticleInfo(postData))
                    }

                    // Keeps fetching while the list is short. For example, the header plus 7 posts
                    // and 6 separators is 14 rows, and 14 / 3 = 4 < 7, so another page is
                    // requested. After 14 posts there are 28 rows, 28 / 3 = 9, and loading stops.
                    // Returning here defers showContent until the chain ends.
                    if (getPostsResponse.more == 1 && infos.size / 3 < 7) {
                        loadPosts(false)
                        return@OnResultListener
                    }
                }
                // No posts: the empty-state row is added only on the first page (null pin) while
                // the header is still the last row.
                404 -> {
                    requestPack.hasMore = false
                    if (requestPack.packet.pin == null && skipSeparator) {
                        infos.add(PersonProfileNoPostingInfo())
                    }
                }
                else -> return@OnResultListener
            }
            // Any other error code returns before reaching this, leaving the rows unchanged and
            // the loading frame as it was.
            showContent()
        }, OnResultListener<Throwable> {
            // On a failure the loading frame is removed so the header stays visible; hasMore is
            // unchanged, so a later scroll can retry.
            requestPack.loading = false
            Helper.hideLoadingFrame(uiLoadingFrame, uiMain)
        })
    }

    // Renders a profile into the title, the alarm icon, the header row and the bottom bars. With
    // fromServer true it also restarts post loading from page one, which is how posts first load
    // after the cache listener fires.
    private fun setProfile(profile: UserProfileData, fromServer: Boolean) {
        ZLog.d("PersonProfileActivity", "setProfile : " + profile.id)
        this.profile = profile

        val myId = G.userId

        val title = uiBar.findViewById<TextView>(R.id.uiTitle)
        title.text = profile.name

        // The alarm icon follows receiveOnlinePush: 1 shows alarm_on, and any other value shows
        // alarm_off.
        if (profile.id != myId) {
            val uiTutorOnlineNotification = uiBar.findViewById<ImageView>(R.id.uiTutorOnlineNotification)
            val s = profile.receiveOnlinePush
            val imageResId = if (s == 1) R.drawable.alarm_on else R.drawable.alarm_off
            uiTutorOnlineNotification.setImageDrawable(ResourcesCompat.getDrawable(resources, imageResId, null))
        }

        // 가장 첫번째 정보
        val newMainInfo = PersonProfileMainInfo(profile)
        val existingMainInfo : PersonProfileMainInfo
        val infos = adapter.infos
        // Row 0 ends up as the header either way: an existing header object is updated in place,
        // otherwise a new one is inserted at index 0.
        if (infos.isEmpty()) {
            infos.add(newMainInfo)
        } else {
            val firstInfo = infos[0]
            if (firstInfo is PersonProfileMainInfo) {
                // 자료를 갱신한다.
                existingMainInfo = firstInfo
                existingMainInfo.mData = profile
            } else {
                infos.add(0, newMainInfo)
            }
        }
        adapter.notifyItemChanged(0)

        // 모든 bottom bar 표시를 감춘다. 해당한것만 표시한다.
        hideBottomBars()

        // Guests see only the guest bar. For signed-in users, the visible bar depends on whether
        // personId is the viewer's own id, and the blocked-account bar follows flagBlacked.
        if (G.isGuest()) {
            uiBottomBarGuest.visibility = View.VISIBLE
            uiBottomBarBlockedAccount.visibility = View.INVISIBLE
        } else {
            uiBottomBarGuest.visibility = View.INVISIBLE
            if (personId == myId) {
                uiBottomBar.visibility = View.INVISIBLE
                uiBottomBarMyself.visibility = View.VISIBLE
            } else {
                uiBottomBar.visibility = View.VISIBLE
                uiBottomBarMyself.visibility = View.INVISIBLE

                // Follow button
                if (profile.flagImFollowing()) {
                    activity_person_profile_button_follow.setState(ENABLE)
                } else {
                    activity_person_profile_button_follow.setState(DISABLE)
                }

                // Call button
                updateCallButton(profile.online)

                // On the first update for the current profile, this listener unregisters itself
                // and recolors the call button; updates that arrive after the activity is
                // destroyed or detached are ignored.
                onlineListener = CacheListener<String, Byte> { key, value ->
                    if (Utils.isDestroyedOrDetached(this@PersonProfileActivity)) {
                        return@CacheListener
                    }

                    if (this@PersonProfileActivity.profile?.id == key) {
                        unregisterOnlineListener()
                        updateCallButton(value)
                    }
                }
                G.cacheManager.onlineStatusCache.addListener(profile.id, onlineListener!!)
            }
            uiBottomBarBlockedAccount.visibility = if (profile.flagBlacked()) View.VISIBLE else View.INVISIBLE
        }

        if (fromServer) {
            loadPosts(true)
        }
    }

    // Passes three callbacks to GlobalProfile.switchToFollow. The first refetches the profile and
    // sets the button from flagImFollowing, the second restores the button's earlier state, and
    // the third shows the insufficient-balance snackbar.
    private fun toggleFollow() {
        GlobalProfile.switchToFollow(this, profile, {
            GlobalHelper.fetchUserProfile(personId!!, { profile: UserProfileData? ->
                if (profile != null) {
                    if (profile.flagImFollowing()) {
                        activity_person_profile_button_follow.setState(ENABLE)
                    } else {
                        activity_person_profile_button_follow.setState(DISABLE)
                    }
                }
            }, null)
        }, {
            ZLog.e("AddFriendDialog", "this.followButton.backState()")
            activity_person_profile_button_follow.restoreState()

        }, {
            ZikSnackBar.showInsufficientBalance(this)
        })
    }

    // Any value other than 1, null included, counts as offline, and the icon and label then get
    // the offline_down color.
    private fun updateCallButton(online: Byte?) {
        val isOnline = if (online != null && online.toInt() == 1) {
            true
        } else {
            false
        }

        uiBottomBarCallIcon?.setColorFilter(ContextCompat.getColor(G.context, if (isOnline) R.color.white else R.color.offline_down), PorterDuff.Mode.SRC_IN)
        uiBottomBarCall?.setTextColor(ContextCompat.getColor(G.context, if (isOnline) R.color.white else R.color.offline_down))
        if (isOnline) uiBottomBarCall.text = G.context.getString(R.string.call)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_profile)

        // Post와 Comment들에서 image의 너비를 지정한다.
        GlobalImage.calculateFixedPostCommentImageWidth(this,
                uiFakePostView.findViewById<ImageView>(R.id.view_feed_image_main),
                uiFakeCommentView.findViewById<RoundedImageView>(R.id.uiCommentImage))

        val intent = intent
        // Read from the "id" extra, which createIntent and start put in.
        personId = intent.getStringExtra("id")

        webViewKeeper = WebViewKeeper(uiPlaceholder)

        // create adapter
        val infos = ArrayList<PersonProfileInfo>()
        adapter = PersonProfileAdapter(this, infos, {
            webViewKeeper.onViewAttachedToWindow(it)
        }, {
            webViewKeeper.onViewAttachedToWindow(it)
        })

        // The header holder's uiVideoView is registered with webViewKeeper directly, outside the
        // attach callbacks.
        val v = adapter.mainHolder
        val view = adapter.mainView.findViewById<View>(R.id.uiVideoView) as WebView
        webViewKeeper.addWebView(v, view)

        uiContentList.adapter = adapter
        // Keeps 7 off-screen rows cached and requests 360 dp of extra layout space from the layout
        // manager.
        uiContentList.setItemViewCacheSize(7)
        val layoutManager = ExtraLinearLayoutManager(this)
        layoutManager.withExtraLayoutSpace(Utils.dpToPx(360))
        uiContentList.layoutManager = layoutManager

        val uiTutorOnlineNotification = uiBar.findViewById<ImageView>(R.id.uiTutorOnlineNotification)

        if (personId != null) {
            ZLog.d("PersonProfileActivity", "@@onCreateView : id=" + personId)
            // A cached profile is shown at once without loading posts; otherwise the loading frame
            // stays up until the cache listener delivers a profile.
            val profile = G.cacheManager.profileCache.get(personId)
            if (profile != null) {
                setProfile(profile, false)
            } else {
                GlobalHelper.showLoading(uiLoadingFrame)
            }

            // fetch profile data
            Nexus.getUserProfileCache(personId!!)

            // Receives the profile requested by getUserProfileCache. Only the first update for
            // personId is used, after which the listener removes itself and setProfile loads the
            // posts.
            profileListener = CacheListener<String, UserProfileData> { key, value ->
                ZLog.d("PersonProfileActivity", "@@onCreateView : onUpdateCache")
                if (Utils.isDestroyedOrDetached(this@PersonProfileActivity)) {
                    return@CacheListener
                }

                if (personId == key) {
                    unregisterProfileListener()
                    setProfile(value, true)
                }
            }
            G.cacheManager.profileCache.addListener(personId!!, profileListener!!)

            if (G.isGuest() || personId == G.userId) {
                uiTutorOnlineNotification.visibility = View.GONE
            } else {
                uiTutorOnlineNotification.visibility = View.VISIBLE
            }

            // Starts as ENABLE here; setProfile then sets it from flagImFollowing for other users.
            activity_person_profile_button_follow.setState(ENABLE)
            uiHolderBottomBar.visibility = View.VISIBLE
        } else {
            uiTutorOnlineNotification.visibility = View.GONE
            uiHolderBottomBar.visibility = View.GONE
        }

        // 목록 끝에 이르면 다음 게시물들을 불러온다.
        adapter.setEndlessScrollListener(object : EndlessScrollListener {
            private var lastLoadTime = 0L

            // Calls that come within 10 ms of the last accepted one are dropped; any that pass
            // still stop in loadPosts while a request is in flight or no more pages remain.
            override fun onScroll(position: Int): Boolean {
                ZLog.d("PersonProfileActivity", "onLoadMore : position=" + position)
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastLoadTime > 10) {
                    lastLoadTime = currentTimeMillis
                    loadPosts(false)
                }
                return true
            }
        })

        // bar
        uiBar.findViewById<TextView>(R.id.uiTitle).setOnClickListener {
            // 맨 웃부분에로 회전한다.
            uiContentList.scrollToPosition(0)
        }
        uiTutorOnlineNotification.setOnClickListener {
            // toggle online notification
            toggleOnlineNotification()
        }

        uiHolderMessage.setOnClickListener { GlobalChat.startChat(this@PersonProfileActivity, personId, true) }
        uiHolderCall.setOnClickListener { startCall() }
        // ENABLE and DISABLE both move to WORKING and toggle the follow state. Because the first
        // branch sets WORKING, the second check cannot also fire on the same click.
        activity_person_profile_button_follow.setOnClickListener {
            if (activity_person_profile_button_follow.getState() == ENABLE) {
                activity_person_profile_button_follow.setState(WORKING)
                toggleFollow()
            }
            if (activity_person_profile_button_follow.getState() == DISABLE) {
                activity_person_profile_button_follow.setState(WORKING)
                toggleFollow()
            }
        }

        // Guests are sent to MainActivity.
        uiBottomBarGuest.setOnClickListener { MainActivity.start(this@PersonProfileActivity) }
        // On the viewer's own profile, this bar opens a chat with their own id.
        uiBottomBarMyself.setOnClickListener {
            GlobalChat.startChat(this@PersonProfileActivity, G.userId, false)
        }

        uiBottomBarBlockedAccount.setOnClickListener {
        }

        uiLoadingBack.setOnClickListener { onBackPressed() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Consumes that single menu item id without any action; other items go to the default
        // handling.
        return if (item.itemId == 2131296321) {
            true
        } else super.onOptionsItemSelected(item)

    }

    // 지정한 행동을 진행하기 위하여 필요한 권한을 획득한후 그 결과를 되돌려받는 기회
    // Call을 시작할때 필요한 마이크, 카메라권한이 있다.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        ZLog.d("PersonProfileActivity", "onRequestPermissionsResult : requestCode=$requestCode permissions=$permissions grantResults=$grantResults")
        // Request code 1 is the one startCall uses. The call starts only when every entry in
        // grantResults is zero, which on Android is PERMISSION_GRANTED; otherwise a denial toast
        // is shown.
        when (requestCode) {
            1 -> {
                if (Utils.isAllZero(grantResults)) {
                    GlobalCall.startTalking(this, profile, null)
                } else {
                    Toast.makeText(G.context, R.string.required_permission_denied, Toast.LENGTH_SHORT ).show()
                }
            }
        }
    }

    companion object {
        /**
         * Both helpers put personId under "id", the key onCreate reads; createIntent returns the
         * intent for callers that start it themselves.
         */
        fun createIntent(context: Context, personId: String?): Intent {
            val intent = Intent(context, PersonProfileActivity::class.java)
            intent.putExtra("id", personId)
            return intent
        }

        fun start(context: Context, personId: String?) {
            val intent = Intent(context, PersonProfileActivity::class.java)
            intent.putExtra("id", personId)
            context.startActivity(intent)
        }
    }
}
