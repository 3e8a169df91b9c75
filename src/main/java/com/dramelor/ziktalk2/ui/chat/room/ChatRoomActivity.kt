/*
 * Runs a one-to-one chat room screen: it reads the room and user ids from the launching Intent,
 * embeds a ChatRoomFragment, and wires the top bar's profile, call and more buttons. When
 * bindChatRoomInfo receives room info, the bar is first painted from the cached profile and then
 * repainted from a fresh server profile. callStatus is written only through setCallIconColor and
 * read by startCall, which uses it to choose between starting a call, showing a dialog or
 * refreshing the profile cache. An online-status cache listener and a self-rescheduling ten-second
 * timer keep the call color and the remote local time current.
 */
package com.dramelor.ziktalk2.ui.chat.room

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.ChatRoomInfo
import com.dramelor.ziktalk2.data.GetUserProfilePacket
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.global.GlobalCall
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.activity.BaseActivity
import com.dramelor.ziktalk2.ui.chat.room.input.ChatRoomInputFieldView
import com.dramelor.ziktalk2.ui.dialog.BlockReportDialog
import com.dramelor.ziktalk2.ui.dialog.DialogAutomated
import com.dramelor.ziktalk2.ui.dialog.OneButtonDialog
import com.dramelor.ziktalk2.ui.main.MainActivity
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.record.RecordPlayer
import com.dramelor.ziktalk2.ui.reusable.Bartender
import com.dramelor.ziktalk2.ui.reusable.CacheListener
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class ChatRoomActivity : BaseActivity() {


    /**
     * Resolved through the fragment on every read, so it is null whenever chatRoomFragment is
     * null; callers return early in that case.
     */
    private val inputView: ChatRoomInputFieldView? get() = chatRoomFragment?.inputView?.inputField

    /**
     * Both ids come from Intent extras; an empty string marks a missing extra and is checked in
     * onCreate.
     */
    private var roomId = ""
    private var userId = ""

    var chatRoomFragment: ChatRoomFragment? = null
        private set

    /**
     * Holds a ChatRoomCallOtherStatusType value. It starts at NO_INFO, so a call tap before any
     * profile arrives only requests the profile cache.
     */
    private var callStatus = ChatRoomCallOtherStatusType.NO_INFO.value


    private var userProfile: UserProfileData? = null

    /**
     * Kept in a field so the same instance that was registered on onlineStatusCache for userId
     * stays reachable.
     */
    private var cacheListener: CacheListener<String, Byte>? = null

    /**
     * The keyboard is hidden before any dialog or call screen appears; without an input field
     * nothing happens at all.
     */
    private fun startCall() {
        val inputField = inputView ?: return
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(inputField.windowToken, 0)

        val userProfile = userProfile

        // Any callStatus value outside the four known types falls through and does nothing.
        when(callStatus) {
            ChatRoomCallOtherStatusType.ONLINE.value ->
                GlobalCall.startTalking(this@ChatRoomActivity, userProfile, null)
            ChatRoomCallOtherStatusType.IMPOSSIBLE.value -> {
                val profile = userProfile ?: return
                // A null denyPrivateCalls counts as 0 and picks the first message; any non-zero
                // value, for example 1, picks impossible_2.
                val msg =
                    if((profile.denyPrivateCalls ?: 0) == 0) {
                        G.context.getString(R.string.chat_board_call_other_status_impossible_1)
                    } else {
                        G.context.getString(R.string.chat_board_call_other_status_impossible_2)
                    }
                // The "{s}" placeholder in the resource string becomes the other user's name; a
                // null name makes the !! throw.
                OneButtonDialog.showWithMessage(
                    this@ChatRoomActivity,
                    null,
                    msg.replace("{s}", profile.name!!),
                    R.string.ok
                )
            }
            ChatRoomCallOtherStatusType.NO_INFO.value -> {

                // With no status known, a tap shows no dialog and only asks Nexus to load the
                // profile cache for userId.
                Nexus.getUserProfileCache(userId)
            }
            ChatRoomCallOtherStatusType.BUSY.value -> {
                val profile = userProfile ?: return
                val msg = G.context.getString(R.string.chat_board_call_other_status_busy)
                OneButtonDialog.showWithMessage(
                    this@ChatRoomActivity,
                    null,
                    msg.replace("{s}", profile.name!!),
                    R.string.ok
                )

            }
        }
    }

    /**
     * Does nothing until the fragment has room info. The first lambda handles taps inside the
     * dialog, and the second fills in its labels before it shows.
     */
    private fun showMoreOptions() {
        val roomInfo = chatRoomFragment?.roomInfo ?: return
        DialogAutomated.newInstance(R.layout.dialog_chat_options, { dialog, view ->
            dialog.dismiss()
            // The target is the room's representative, not the userId extra.
            val otherMemberId = roomInfo.representative.id
            if (view == dialog.view?.findViewById<TextView>(R.id.uiSeeProfile)) {
                PersonProfileActivity.start(this@ChatRoomActivity, otherMemberId)
                Nexus.getUserProfileCache(otherMemberId)
            } else if (view == dialog.view?.findViewById<TextView>(R.id.uiBlockReport)) {
                // Block/report is not offered when the representative is the signed-in user.
                if(otherMemberId != G.userId) {
                    BlockReportDialog.show(
                        this@ChatRoomActivity,
                        otherMemberId!!,
                        "",
                        roomInfo.roomId,
                        "",
                        "",
                        true
                    )
                }
            } else if(view == dialog.view?.findViewById<TextView>(R.id.uiSwitchNotification)) {
                // The snooze icon is refreshed immediately so the bar matches the new state
                // without reopening the room.
                G.snooze.toggleSnooze(roomId)
                updateSnoozeIcon(roomInfo)
            }

        }, { dialog, event ->
            dialog.view!!.findViewById<TextView>(R.id.uiBlockReport).visibility =
                if (Utils.hasFlags(roomInfo.flag, 1L)) View.GONE else View.VISIBLE
            // The label offers the opposite of the current state: a snoozed room shows "turn on".
            // The line above hides block/report when bit 1 of roomInfo.flag is set.
            dialog.view!!.findViewById<TextView>(R.id.uiSwitchNotification).setText(
                if(G.snooze.isSnoozed(roomId)) {
                    R.string.turn_on_notification
                } else {
                    R.string.turn_off_notification
                }
            )
        }).show(supportFragmentManager, null)
    }

    private fun openProfile() {
        PersonProfileActivity.start(this, userId)
    }

    @SuppressLint("SetTextI18n")
    private fun scheduleRemoteTimeUpdate() {
        val data = userProfile ?: return
        if (isDestroyed) return // stop rescheduling once the activity is destroyed

        findViewById<Bartender>(R.id.uiBar).postDelayed({
            ZLog.e("ChatRoomActivity", "uiBar.postDelayed")
            val uiRemoteTime =
                findViewById<Bartender>(R.id.uiBar).findViewById<TextView>(R.id.uiRemoteTime)
            // The time zone comes from the profile captured when this tick was scheduled; the next
            // tick reads userProfile afresh.
            GlobalHelper.showLocalTime(uiRemoteTime, data.mTimeZone)
            scheduleRemoteTimeUpdate()
        }, 10000)
    }

    /**
     * The status is stored even when it matches no known type; only the icon tint is skipped for
     * such a value.
     */
    private fun setCallIconColor(status: Int) {
        callStatus = status
        val colorResId = when (status) {
            ChatRoomCallOtherStatusType.ONLINE.value -> R.color.on_down
            ChatRoomCallOtherStatusType.BUSY.value -> R.color.busy_down
            ChatRoomCallOtherStatusType.IMPOSSIBLE.value -> R.color.color_main
            ChatRoomCallOtherStatusType.NO_INFO.value -> R.color.offline_down
            else -> return
        }
        // SRC_IN replaces the icon's color with the chosen color while keeping its shape.
        findViewById<Bartender>(R.id.uiBar).findViewById<ImageView>(R.id.uiCall).setColorFilter(
            ContextCompat.getColor(
                G.context,
                colorResId
            ), PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * Maps the raw online byte: 1 gives ONLINE, 2 gives BUSY, and any other value gives
     * IMPOSSIBLE. For example, 0 gives IMPOSSIBLE, which tints the icon color_main. NO_INFO is
     * never produced here.
     */
    private fun updateCallStatus(onlineState: Byte) {
        val status = when (onlineState.toInt()) {
            1 -> ChatRoomCallOtherStatusType.ONLINE
            2 -> ChatRoomCallOtherStatusType.BUSY
            else -> ChatRoomCallOtherStatusType.IMPOSSIBLE
        }

        setCallIconColor(status.value)
    }

    private fun updateSnoozeIcon(roomInfo: ChatRoomInfo) {
        val uiSnooze = findViewById<ImageView>(R.id.uiSnooze)
        uiSnooze.visibility = if(G.snooze.isSnoozed(roomInfo.roomId)) View.VISIBLE else View.GONE
    }

    fun bindChatRoomInfo(roomInfo: ChatRoomInfo) {
        val myId = G.userId

        val representative = roomInfo.representative

        // For a room with another user, a status listener is registered and the call button is
        // shown; for the user's own room the button is hidden.
        if(userId != myId) {
            cacheListener = object : CacheListener<String, Byte> {
                override fun onValueChanged(key: String, value: Byte) {
                    // Updates are ignored until userProfile is loaded and its id matches the cache
                    // key.
                    if(userProfile?.id == key) {
                        updateCallStatus(value)
                    }
                }
            }

            G.cacheManager.onlineStatusCache.addListener(userId, cacheListener!!)

            findViewById<Bartender>(R.id.uiBar).findViewById<ImageView>(R.id.uiCall).visibility = View.VISIBLE
        } else {
            findViewById<Bartender>(R.id.uiBar).findViewById<ImageView>(R.id.uiCall).visibility = View.GONE
        }

        // A cached profile paints the bar right away, before the network reply arrives.
        val cachedProfile = G.cacheManager.profileCache.get(userId)

        if (cachedProfile != null) {
            userProfile = cachedProfile
            val glide = Glide.with(G.context)
            glide.applyDefaultRequestOptions(RequestOptions()
                .placeholder(R.drawable.nobody_64dp))
            glide.load(cachedProfile.profileImg)
                .into(findViewById<Bartender>(R.id.uiBar).findViewById<CommonProfileImageView>(R.id.uiProfileImage).photo)

            val userTimeZone = cachedProfile.mTimeZone
            findViewById<Bartender>(R.id.uiBar).findViewById<TextView>(R.id.uiRemoteTime).apply {
                // Remote time is shown only when flag bit 1 is clear and a time zone is known.
                if (!Utils.hasFlags(roomInfo.flag, 1L) && userTimeZone != null) {
                    GlobalHelper.showLocalTime(this, userTimeZone)
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }

            // A cached profile with a null online field makes the !! throw.
            updateCallStatus(cachedProfile.online!!)

        } else {

            //프로파일 조차 없으면, 아래 나타나는 콜 버튼은 빛이 죽어있고, remote time 을 지운다
            findViewById<Bartender>(R.id.uiBar).findViewById<TextView>(R.id.uiRemoteTime).visibility =
                View.GONE
            // Without any profile, NO_INFO dims the call button, and a tap then fetches the
            // profile.
            setCallIconColor(ChatRoomCallOtherStatusType.NO_INFO.value)
        }


        //최신 프로파일 다시 가져오기
        run {
            // The request carries the user's own id and ticket plus otherId, the user whose
            // profile is wanted.
            GetUserProfilePacket().apply {
                id = G.userId
                ticket = G.ticket
                otherId = userId
                mode = 3
                NexusAddress.getUserProfile(this, object :
                    OnResultListener<UserProfileDataResponse> {
                    override fun onResult(result: UserProfileDataResponse) {
                        if(result.error == 0) {
                            val serverProfile = result.profile!!
                            serverProfile.parse()
                            // The shared caches are updated before the lifecycle check, so a reply
                            // that arrives after the screen closes still refreshes them.
                            G.cacheManager.updateProfileCaches(serverProfile)
                            // After the cache update, the reply stops here if the activity is
                            // gone, so no views are touched.
                            if(Utils.isDestroyedOrDetached(this@ChatRoomActivity)) return
                            userProfile = serverProfile
                            val glide = Glide.with(G.context)
                            glide.applyDefaultRequestOptions(RequestOptions()
                                .placeholder(R.drawable.nobody_64dp))
                            glide.load(serverProfile.profileImg)
                                .into(findViewById<Bartender>(R.id.uiBar).findViewById<CommonProfileImageView>(R.id.uiProfileImage).photo)

                            val userTimeZone = serverProfile.mTimeZone
                            findViewById<Bartender>(R.id.uiBar).findViewById<TextView>(R.id.uiRemoteTime)
                                .apply {
                                    if (!Utils.hasFlags(roomInfo.flag, 1L) && userTimeZone != null) {
                                        GlobalHelper.showLocalTime(this, userTimeZone)
                                        // The periodic timer starts only from a server profile,
                                        // never from the cached one.
                                        scheduleRemoteTimeUpdate()
                                        visibility = View.VISIBLE
                                    } else {
                                        visibility = View.GONE
                                    }
                                }

                            updateCallStatus(serverProfile.online!!)
                        }
                    }
                }, null)
            }
        }

        // The title shows the representative's name, or an empty string when it is null.
        findViewById<Bartender>(R.id.uiBar).findViewById<TextView>(R.id.uiTitle).text = representative?.name ?: ""

        // A room for messages to oneself has no options menu.
        if (roomInfo.isMessageToMe) {//나에게 보내는 방일경우
            findViewById<Bartender>(R.id.uiBar).findViewById<ImageView>(R.id.uiMore).visibility = View.GONE
        }

        updateSnoozeIcon(roomInfo)

        // The bar container becomes visible only after every field above has been filled.
        findViewById<ConstraintLayout>(R.id.uiHolderChatBarMain).visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        // A guest is sent to MainActivity, and onCreate returns before any layout is set.
        super.onCreate(savedInstanceState)

        //재시작이 필요한 경우라면 MainActivity를 실행한다
        if(G.isGuest()) {
            MainActivity.start(this@ChatRoomActivity)
            return
        }

        setContentView(R.layout.activity_chat_room)

        roomId = intent.getStringExtra(EXTRA_ROOM_ID) ?: ""
        userId = intent.getStringExtra(EXTRA_USER_ID) ?: ""
        val flagKeyboard = intent.getBooleanExtra(EXTRA_FOCUS_TEXT, false)

        // Missing extras are logged and shown as a toast, then onBackPressed runs; the code below
        // still executes afterwards.
        if(roomId == "" || userId == "") {
            ZLog.e("ChatRoomActivity", "채팅 액티비티로 잘못된 경로를 통해 진입 했습니다")
            Toast.makeText(this@ChatRoomActivity, "잘못된 경로입니다", Toast.LENGTH_SHORT).show()
            onBackPressed()
        }


        // A fresh fragment is made on first creation; after recreation, the instance saved under
        // "chatRoomFragment" in onSaveInstanceState is reused.
        chatRoomFragment = if (savedInstanceState == null) {
            ChatRoomFragment.newInstance(roomId, false, flagKeyboard, userId)
        } else {
            // 캔슬된 액티비티가 다시 살아난다.
            // noinspection all
            supportFragmentManager.getFragment(savedInstanceState, "chatRoomFragment") as ChatRoomFragment?
        }

        // replace removes any fragment already in uiFrameLayout before adding this one.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.uiFrameLayout, chatRoomFragment!!)
            commit()
        }

        val uiBar = findViewById<Bartender>(R.id.uiBar)
        val profileImageView = uiBar.findViewById<CommonProfileImageView>(R.id.uiProfileImage)
        profileImageView.setOnClickListener {
            openProfile()
        }
        val callButton = uiBar.findViewById<ImageView>(R.id.uiCall)
        callButton.setOnClickListener {
            startCall()
        }

        uiBar.findViewById<ImageView>(R.id.uiMore).setOnClickListener {
            showMoreOptions()
        }

    }


    /**
     * Stores a reference to the fragment for restoration in onCreate, plus the unsent input text
     * under EXTRA_INPUT.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        chatRoomFragment?.let {
            supportFragmentManager.putFragment(outState, "chatRoomFragment", it)
        }
        inputView?.let {
            val text = it.text
            outState.putString(EXTRA_INPUT, text)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to every attached fragment so the one that started the request can
        // handle it.
        for (fragment in supportFragmentManager.fragments) {
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards permission results to every attached fragment in the same way.
        for (fragment in supportFragmentManager.fragments) {
            fragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onBackPressed() {
        // The system back action runs first. The recording panel and audio playback are then
        // stopped and the keyboard hidden; the return inside let skips the final log when there is
        // no input field.
        super.onBackPressed()
        ZLog.e("TAG", "onBackPressed start")
        chatRoomFragment?.let {
            ZLog.e("TAG", "onBackPressed ss")
            //녹음뷰 종료
            it.inputView.recordView.dismissPanel();
            //여러 메시지에 대한 오디오 재생들을 모두 중지시킨다.
            RecordPlayer.releaseCurrent()

            val inputField = inputView ?: return
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(inputField.windowToken, 0)
        }


        ZLog.e("TAG", "onBackPressed end")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home item triggers back, yet true is returned for every item, so no item is
        // passed on as unhandled.
        if(item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    companion object {
        private const val EXTRA_ROOM_ID = "roomId"
        private const val EXTRA_USER_ID = "userId"
        private const val EXTRA_FOCUS_TEXT = "flagKeyboard"
        private const val EXTRA_INPUT = "input"

        /**
         * Builds the same three extras that start uses but leaves launching to the caller; the
         * context may be null here.
         */
        fun createIntent(context: Context?, roomId: String, userId: String, focusText: Boolean): Intent {
            return Intent(context, ChatRoomActivity::class.java).apply {
                putExtra(EXTRA_ROOM_ID, roomId)
                putExtra(EXTRA_USER_ID, userId)
                putExtra(EXTRA_FOCUS_TEXT, focusText)
            }
        }
        /**
         * Builds the Intent with roomId, userId and focusText, and launches it immediately from
         * the given context.
         */
        fun start(context: Context, roomId: String, userId: String, focusText: Boolean) {
            ZLog.e("TAG", "roomId : $roomId, userId : $userId, flagKeyboard : $focusText")
            val intent = Intent(context, ChatRoomActivity::class.java).apply {
                putExtra(EXTRA_ROOM_ID, roomId)
                putExtra(EXTRA_USER_ID, userId)
                putExtra(EXTRA_FOCUS_TEXT, focusText)
            }
            context.startActivity(intent)
        }
    }

}
