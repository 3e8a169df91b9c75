/*
 * Shows one chat room's messages and sends new ones. onViewCreated finds the room in the local
 * store or asks the server for it. bindRoom then seeds the TreeMap messages from the stored last
 * page and requests the newest page. Every page from loadAboveInfos or requestBelowInfos passes
 * through processRequestItemInfos, which stores it, merges it into messages and hands off to
 * render; render rebuilds the rows and reports the read position. Page callbacks move back to the
 * UI thread before touching this state, and a message sent here sits in belowInfos until the
 * server's copy is merged.
 */
package com.dramelor.ziktalk2.ui.chat.room

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.ChatAudio
import com.dramelor.ziktalk2.data.ChatCorrection
import com.dramelor.ziktalk2.data.ChatImage
import com.dramelor.ziktalk2.data.ChatMessageData
import com.dramelor.ziktalk2.data.ChatReadPacket
import com.dramelor.ziktalk2.data.ChatRoomInfo
import com.dramelor.ziktalk2.data.ChatSendPacket
import com.dramelor.ziktalk2.data.IdTicketOtherIdPacket
import com.dramelor.ziktalk2.data.TypingPacket
import com.dramelor.ziktalk2.data.TypingPushData
import com.dramelor.ziktalk2.dbData.DBChatMessageData
import com.dramelor.ziktalk2.global.GlobalChat
import com.dramelor.ziktalk2.global.GlobalDB
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalImage
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.call.CallActivity
import com.dramelor.ziktalk2.ui.call.CallSignalType
import com.dramelor.ziktalk2.ui.chat.ChatRoomInfosRequestPack
import com.dramelor.ziktalk2.ui.chat.ChatRoomItemViewTypingOther
import com.dramelor.ziktalk2.ui.chat.ChatTypingOtherData
import com.dramelor.ziktalk2.ui.chat.room.input.ChatRoomInputView
import com.dramelor.ziktalk2.ui.record.RecordPlayer
import io.realm.Realm
import io.realm.Sort
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TreeMap
import java.util.UUID

/**
 * The messages of one room and the field to answer in, hosted by ChatRoomActivity and, during a
 * call, by CallChatView. Pages come from the server (chat_get_messages) through the local store;
 * aboveInfos holds what is stored, belowInfos the messages still sending and the typing row.
 */
class ChatRoomFragment : Fragment(), ChatRoomActivityListener {
    lateinit var inputView: ChatRoomInputView
    var roomInfo: ChatRoomInfo? = null
        private set
    /** True while the room is on screen (resumed). */
    var isRoomVisible = false
        private set

    /**
     * Starts as the argument and is replaced by the bound room's own roomId in bindRoom.
     */
    private var roomId = ""
    private lateinit var list: RecyclerView
    private lateinit var adapter: ChatRoomAdapter
    /**
     * Two packs let an older-page request and a newest-page refresh run side by side; each pack's
     * requesting flag blocks duplicates of its own kind.
     */
    private val aboveRequestPack = ChatRoomInfosRequestPack()
    private val belowRequestPack = ChatRoomInfosRequestPack()
    /**
     * While set, render keeps the top loading row, flagged as failed, after a failed above
     * request.
     */
    private var aboveFailed = false
    /**
     * Keyed, and so ordered, by messageId: firstKey is the oldest shown and the last key the
     * newest.
     */
    private val messages = TreeMap<Int, ChatMessageData>()
    /**
     * The room's read position when it was bound; markRead never moves it, so the last-read row
     * stays where the room was opened.
     */
    private var lastReadMark = -1
    /**
     * The newest id already reported as read; -1 means none yet, so the first render while visible
     * reports.
     */
    private var readSent = -1
    /**
     * A ChatRoomModeType value; send checks it for correction and resets it to NORMAL after every
     * send.
     */
    private var mode = ChatRoomModeType.NORMAL.value
    private var imagePath: String? = null
    private var correctionSource: String? = null
    /**
     * uptimeMillis of the last non-empty typing push; 0 lets the next keystroke push at once.
     */
    private var typingSentAt = 0L
    /**
     * Insertion-ordered by user id, so the last key is whoever started typing most recently.
     */
    private val typingOthers = LinkedHashMap<String, ChatTypingOtherData>()
    private var typingOtherView: ChatRoomItemViewTypingOther? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chat_room, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        roomId = args.getString(ARG_ROOM_ID) ?: ""
        list = view.findViewById(R.id.uiListChatRoom)
        adapter = ChatRoomAdapter(requireActivity(), this)
        // stackFromEnd keeps a short list against the bottom, next to the input field.
        list.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // An upward drag with no room left above asks for older messages; loadAboveInfos
                // ignores it while a request runs or after the first message was reached.
                if (dy < 0 && !recyclerView.canScrollVertically(-1)) loadAboveInfos(ChatRoomRequestAboveModeType.SCROLL.value)
            }
        })

        inputView = view.findViewById(R.id.uiInputView)
        inputView.bindActivity(requireActivity())
        inputView.setVisualSendMarkInNomalMode(null)
        inputView.inputField.onTextChangedListener = { text -> onTextChanged(text) }
        inputView.inputField.onButtonSendListener = { send() }
        inputView.inputField.onButtonInputOptionListener = { inputView.toggleOption() }
        // Removing the preview also drops the pending path, so the next send is text only.
        inputView.onButtonImageRemoveMarkListener = { imagePath = null }
        // Recording switches to AUDIO mode and shows the record panel; cancelling returns to
        // NORMAL and hides it.
        inputView.onExecuteRecored = {
            mode = ChatRoomModeType.AUDIO.value
            inputView.setVisibleOption(false)
            inputView.recordView.recordPanelMain.visibility = View.VISIBLE
            inputView.recordView.visibility = View.VISIBLE
        }
        inputView.recordView.onCancelListener = {
            mode = ChatRoomModeType.NORMAL.value
            inputView.recordView.visibility = View.GONE
        }
        inputView.recordView.onButtonRecordDoneListener = { sendAudio() }
        if (args.getBoolean(ARG_IS_CREATE)) inputView.inputField.showKeyboard()

        // The Realm is opened just for this lookup and closed by use.
        val stored = Realm.getDefaultInstance().use { GlobalDB.findChatRoomInfo(it, roomId) }
        if (stored != null) {
            bindRoom(stored)
        } else {
            // Reached when the room is not stored yet: the server looks it up by the other
            // member's id, and the answer is stored before it is bound.
            NexusAddress.getChatRoomInfo(IdTicketOtherIdPacket(G.userId, G.ticket, args.getString(ARG_BOTH_ID) ?: ""),
                OnResultListener { response ->
                    val room = response.value
                    if (response.error == 0 && room != null) {
                        GlobalDB.addOrUpdateChatRoom(room)
                        // The view check skips binding if the fragment's view was destroyed before
                        // the answer came.
                        activity?.runOnUiThread { if (this@ChatRoomFragment.view != null) bindRoom(room) }
                    }
                }, G.createErrorListener(activity))
        }
    }

    private fun bindRoom(info: ChatRoomInfo) {
        roomInfo = info
        roomId = info.roomId
        lastReadMark = info.lastReadMessageId
        (activity as? ChatRoomActivity)?.bindChatRoomInfo(info)
        Realm.getDefaultInstance().use { realm ->
            for (stored in GlobalDB.findChatMessagesInRange(realm, roomId, info.lastMessageId - PAGE + 1, info.lastMessageId, Sort.ASCENDING)) {
                messages[stored.messageId] = ChatMessageData().apply { setData(stored) }
            }
        }
        // Stored messages show at once, scrolled to the bottom, before the server is asked.
        render(true)
        // LAST_READ is not SCROLL, so this requests the newest page.
        loadAboveInfos(ChatRoomRequestAboveModeType.LAST_READ.value)
    }

    override fun onResume() {
        super.onResume()
        isRoomVisible = true
        // Catches messages that came while paused; skipped until a room is bound and while an
        // above request is still running.
        if (roomInfo != null && !aboveRequestPack.requesting) requestBelowInfos(ChatRoomRequestBelowModeType.ADDITIONAL.value, null)
    }

    override fun onPause() {
        super.onPause()
        isRoomVisible = false
    }

    /**
     * Older messages for SCROLL (above the oldest shown), the newest page for the other modes.
     */
    override fun loadAboveInfos(mode: Int) {
        val pack = aboveRequestPack
        // finished blocks every later above request once a short page has shown there is nothing
        // older.
        if (roomInfo == null || pack.requesting || pack.finished) return
        val scroll = mode == ChatRoomRequestAboveModeType.SCROLL.value
        // The last argument is the id to page back from: one below the oldest shown for SCROLL,
        // e.g. 70 when 71 is the oldest; -1 for the other modes and for SCROLL with nothing shown.
        pack.requestMessages(roomId, PAGE, if (scroll && messages.isNotEmpty()) messages.firstKey() - 1 else -1)
        pack.requesting = true
        aboveFailed = false
        // Rendering now shows the loading row while the request runs; false keeps the scroll
        // position.
        render(false)
        NexusAddress.getChatMessages(pack.packet, OnResultListener { response ->
            processRequestItemInfos(response.value) {
                pack.requesting = false
                // A full page of 30 may have more above it; a shorter successful page means the
                // start of the room was reached. A failure never sets finished, so a later scroll
                // tries again.
                pack.finished = response.error == 0 && response.value.size < PAGE
                aboveFailed = response.error != 0
                // A SCROLL page keeps the user's place unless the list was already at its end; the
                // other modes jump to the newest message.
                render(!scroll)
            }
        }, OnResultListener {
            activity?.runOnUiThread {
                pack.requesting = false
                aboveFailed = true
                render(false)
            }
        })
    }

    /** The newest page, for messages that came while the room was away. */
    override fun requestBelowInfos(mode: Int, callback: (() -> Unit)?) {
        val pack = belowRequestPack
        // A call while one is running is dropped, and its callback never runs.
        if (pack.requesting) return
        pack.requestMessages(roomId, PAGE)
        pack.requesting = true
        NexusAddress.getChatMessages(pack.packet, OnResultListener { response ->
            processRequestItemInfos(response.value) {
                pack.requesting = false
                // Always scrolls to the newest message, since this page is the newest.
                render(true)
                callback?.invoke()
            }
        }, OnResultListener { activity?.runOnUiThread { pack.requesting = false } })
    }

    /**
     * Stores a page in the local store, then shows it; a failed write still shows it.
     */
    private fun processRequestItemInfos(page: List<ChatMessageData>, done: () -> Unit) {
        // Realm's executeTransactionAsync delivers its callbacks on the thread that started it,
        // which must have a Looper, so the write is started on the UI thread.
        activity?.runOnUiThread {
            val show = {
                if (view != null) {
                    merge(page)
                    done()
                }
            }
            // The write runs on Realm's background thread; OnSuccess and the error handler both
            // come back here and both run show.
            Realm.getDefaultInstance().executeTransactionAsync(Realm.Transaction { realm ->
                for (data in page) {
                    // Ids already stored are skipped, so a page fetched twice adds no duplicate
                    // rows; every message from the server must carry a roomId.
                    if (GlobalDB.findChatMessage(realm, data.roomId!!, data.messageId) == null) {
                        realm.createObject(DBChatMessageData::class.java).updateFromChatMessage(data)
                    }
                }
            }, Realm.Transaction.OnSuccess { show() }, ProcessRequestItemInfosOnError(show))
        }
    }

    private fun merge(page: List<ChatMessageData>) {
        for (data in page) {
            // An id already held keeps its earlier object, so a server copy never replaces one on
            // screen; update() runs just on newly added data.
            if (!messages.containsKey(data.messageId)) messages[data.messageId] = data.apply { update() }
        }
        // GlobalChat.updateChatRoom gets the newest message after every merge, even when the page
        // added nothing.
        messages.lastEntry()?.let { GlobalChat.updateChatRoom(it.value) }
    }

    /**
     * Rebuilds aboveInfos from the messages, top to bottom: loading row or top space, then per day
     * a date row and its messages, the last-read mark after the last message read when the room
     * was opened.
     */
    private fun render(toBottom: Boolean) {
        val rows = ArrayList<ChatItemInfo>()
        // The top row shows loading while an older page is on the way or after a failure, and a
        // spacer otherwise.
        if (aboveRequestPack.requesting || aboveFailed) {
            rows.add(ChatItemLoadingInfo(ChatRoomLoadingDirectionType.ABOVE.value, aboveFailed))
        } else {
            rows.add(ChatItemTopSpaceInfo())
        }
        // A fixed yyyyMMdd key compares calendar days: 23:59 and 00:01 the next morning give
        // different keys and so start a new date row.
        val day = SimpleDateFormat("yyyyMMdd", Locale.US)
        val all = messages.values.toList()
        all.forEachIndexed { i, data ->
            val prev = all.getOrNull(i - 1)
            val next = all.getOrNull(i + 1)
            val newDay = prev == null || day.format(prev.mDate) != day.format(data.mDate)
            if (newDay) rows.add(ChatItemDateSeparatorInfo(DateFormat.getDateInstance(DateFormat.MEDIUM).format(data.mDate)))
            val ui = when {
                data.userId == G.userId -> ChatRoomChatMessageUIType.MINE
                // Another member's message shows their photo when it starts a day or follows
                // someone else's message; a run from one sender shows it once.
                newDay || prev?.userId != data.userId -> ChatRoomChatMessageUIType.OTHER_PHOTO
                else -> ChatRoomChatMessageUIType.OTHER
            }
            // The time shows on the last message of a run from one sender with the same time text,
            // e.g. three messages from one person at 10:01 show it once, on the third.
            data.mShowTimeText = next == null || next.userId != data.userId || next.mTimeText != data.mTimeText
            rows.add(ChatItemMessageInfo(data, ui.value))
            // No mark goes after the newest message, since nothing unread follows it.
            if (data.messageId == lastReadMark && next != null) rows.add(ChatItemLastReadMarkInfo())
        }
        // Checked before the rows change, so a user already at the end stays there when new rows
        // arrive.
        val atBottom = !list.canScrollVertically(1)
        adapter.aboveInfos.clear()
        // aboveInfos receives the rows reversed, newest row first.
        adapter.aboveInfos.addAll(rows.asReversed())
        adapter.notifyDataSetChanged()
        if (toBottom || atBottom) list.scrollToPosition(adapter.getLastItemPosition())
        // Every render also reports the newest message as read when the room is visible.
        markRead()
    }

    private fun markRead() {
        val newest = messages.keys.lastOrNull() ?: return
        // A hidden room reports nothing, and an id already reported is not sent again, so the
        // reported id only moves forward.
        if (!isRoomVisible || newest <= readSent) return
        readSent = newest
        // The local store is updated before the server call, whose result is ignored.
        GlobalDB.updateLastReadMessageId(roomId, newest)
        NexusAddress.markChatRead(ChatReadPacket(G.userId, G.ticket, roomId, newest), OnResultListener { }, null)
    }

    private fun onTextChanged(text: String) {
        // The send mark is refreshed on every change, even before a room is bound.
        inputView.setVisualSendMarkInNomalMode(imagePath)
        val room = roomInfo ?: return
        val now = SystemClock.uptimeMillis()
        // Non-empty text pushes at most once per TYPING_INTERVAL: changes at 0, 1 and 3.2 s push
        // at 0 and 3.2 s. An empty field always pushes and resets the timer, so the next keystroke
        // pushes at once.
        if (text.isNotEmpty() && now - typingSentAt < TYPING_INTERVAL) return
        typingSentAt = if (text.isEmpty()) 0 else now
        // Every member but the current user is addressed; profiles without an id are skipped.
        val others = room.profiles.mapNotNull { it.id }.filter { it != G.userId }
        // The length is sent, not the text; onTypingPush treats a length of 0 on receipt as the
        // end of typing.
        NexusAddress.sendTyping(TypingPacket(G.userId, text.length, roomId, others), OnResultListener { }, null)
    }

    /**
     * Text and an optional photo; in correction mode the text is the corrected sentence. An empty
     * field with no photo sends nothing.
     */
    private fun send() {
        val text = inputView.inputField.text.trim()
        val source = correctionSource
        val image = imagePath
        // Nothing is sent before a room is bound.
        if (roomInfo == null || (text.isEmpty() && image == null)) return
        val key = UUID.randomUUID().toString()
        // Correction comes first: with a pending photo as well, only the correction is sent, and
        // the reset below drops the photo.
        if (mode == ChatRoomModeType.CORRECTION.value && source != null) {
            val changer = GlobalHelper.correctionChanger
            // computeDiff fills the changer's ops_, which are joined into one trace string, or an
            // empty one when ops_ is null.
            changer.computeDiff(source, text)
            val traces = changer.ops_?.joinToString("") ?: ""
            // Type 5 carries one change entry ("c", original, corrected text, trace) and the key;
            // the same JSON is sent and shown.
            val json = G.gson.toJson(ChatCorrection(5, listOf(listOf("c", source, text, traces)), key))
            post(5, json, json, null, null, null)
        } else if (image != null) {
            // Decoding just the bounds reads the width and height without loading the pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(image, bounds)
            val json = G.gson.toJson(ChatImage(3, text, null, null, bounds.outWidth, bounds.outHeight, key))
            // Type 3 sends the photo's bytes with the JSON; the sending row shows the plain text
            // and is handed the photo file.
            post(3, json, text, File(image).readBytes(), null, File(image))
        } else {
            // Type 0 is plain text, sent and shown as is.
            post(0, text, text, null, null, null)
        }
        // The reset runs after every send, so the next message is plain text unless a mode is
        // chosen again.
        mode = ChatRoomModeType.NORMAL.value
        correctionSource = null
        imagePath = null
        inputView.imageHolder.visibility = View.GONE
        inputView.inputField.text = ""
    }

    /** The take RecordView saved, with its length in seconds. */
    private fun sendAudio() {
        // With no recorded panel nothing is sent.
        val panel = inputView.recordView.mRecordPanel ?: return
        val path = RecordPlayer.buildFilePath(requireContext(), RecordPlayer.recordedFileName)
        // Rounds to the nearest second: 1499 ms gives 1 and 1500 gives 2.
        val seconds = (panel.durationMs + 500) / 1000
        val key = UUID.randomUUID().toString()
        // The server gets the JSON without a path; the sending row's copy carries the recorded
        // file's path.
        post(4, G.gson.toJson(ChatAudio(4, "", null, seconds, key)), G.gson.toJson(ChatAudio(4, "", path, seconds, key)),
            null, File(path).readBytes(), null)
    }

    /**
     * Shows the message at once as sending (id -1) and replaces it with the server's copy; a
     * failed send leaves it marked as sending.
     */
    private fun post(type: Int, message: String, shown: String, image: ByteArray?, audio: ByteArray?, file: File?) {
        val sending = ChatMessageData().apply {
            roomId = this@ChatRoomFragment.roomId
            messageId = -1
            userId = G.userId
            this.type = type.toLong()
            this.message = shown
            unixTime = System.currentTimeMillis()
            update()
            mShowTimeText = true
        }
        val item = ChatItemMessageInfo(sending, ChatRoomChatMessageUIType.MINE.value, file)
        adapter.belowInfos.add(adapter.getBelowItemCount(), item)
        adapter.notifyDataSetChanged()
        list.scrollToPosition(adapter.getLastItemPosition())
        // The server stores message; shown exists just for the local sending row.
        Nexus.sendChat(requireContext(), ChatSendPacket(G.userId, G.ticket, roomId, type, message, null), image, null, audio,
            OnResultListener { response ->
                val sent = response.value
                // A success after the view is gone changes nothing here, not even the store.
                if (response.error == 0 && sent != null && view != null) {
                    // During a call the other side's call screen is told of the line (its recent-message view).
                    if (requireArguments().getBoolean(ARG_IS_CALL_MODE))
                        (activity as? CallActivity)?.sendSignal(CallSignalType.CHAT.value, G.gson.toJson(sent))
                    // The sending row is removed before the server copy is stored and merged, so
                    // the message never shows twice.
                    adapter.belowInfos.remove(item)
                    GlobalDB.addChatMessage(sent)
                    merge(listOf(sent))
                    render(true)
                }
            }, SendChattingFailureListener)
    }

    /** Puts another's message in the field to be corrected; the next send sends the correction. */
    override fun showMessage(message: String) {
        mode = ChatRoomModeType.CORRECTION.value
        correctionSource = message
        // The original goes into the field to be edited in place; send diffs the edited text
        // against correctionSource.
        inputView.inputField.text = message
        inputView.inputField.showKeyboard()
    }

    /** A tap on a message shows or hides its time. */
    override fun onChatMessageClick(d: ChatMessageData, sender: View) {
        // The flag lives on the data object and lasts until the next render recomputes it.
        d.mShowTimeText = !d.mShowTimeText
        adapter.notifyDataSetChanged()
    }

    /** The typing row was bound: keep it in sight when the list is at its end. */
    override fun onViewClicked(view: View) {
        if (view.id == R.id.uiFakeArea && !list.canScrollVertically(1)) list.scrollToPosition(adapter.getLastItemPosition())
    }

    /**
     * Someone else typing in this room: shown for six seconds after their last push, or until a
     * push with length 0.
     */
    fun onTypingPush(data: TypingPushData) {
        val id = data.i ?: return
        // Pushes for other rooms and the user's own are ignored.
        if (data.r != roomId || id == G.userId) return
        // Any earlier timer for this user is cancelled first, so every push restarts it.
        typingOthers.remove(id)?.cancel()
        if ((data.l ?: 0) > 0) {
            // The size before insertion is passed: 0 for the first person typing, 1 for a second.
            typingOthers[id] = ChatTypingOtherData(id, typingOthers.size, Runnable {
                // The timeout removes this user alone and refreshes the row.
                typingOthers.remove(id)
                updateTypingRow()
            })
        }
        updateTypingRow()
    }

    private fun updateTypingRow() {
        // Pushes that arrive after the view is gone stay in typingOthers but are not shown.
        if (view == null) return
        val row = adapter.getTypingOtherItem()
        if (typingOthers.isEmpty()) {
            row?.let { adapter.belowInfos.remove(it) }
        } else {
            // There is at most one typing row: an existing one is reused, otherwise a new one is
            // appended to belowInfos.
            val info = row ?: ChatItemTypingOtherInfo(null, 0, 0).also { adapter.belowInfos.add(it) }
            // The row names the most recent person typing and counts everyone typing.
            info.text = typingOthers.keys.last()
            info.sequence = typingOthers.size
        }
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // Request 1 decodes the picked content URI, request 2 decodes inputView.originalImageFile,
        // and any other request is ignored.
        val bitmap = when (requestCode) {
            1 -> data?.data?.let { GlobalImage.decodeBitmapFromUri(context, it, true) }
            2 -> GlobalImage.decodeBitmapFromFile(inputView.originalImageFile, true)
            else -> return
        }
        // The saved path becomes the photo that send attaches.
        inputView.saveAndShowImage(bitmap) { imagePath = it }
        inputView.setVisibleOption(false)
    }

    override fun getBelowRequestPack(): ChatRoomInfosRequestPack = belowRequestPack

    override fun getAboveRequestPack(): ChatRoomInfosRequestPack = aboveRequestPack

    override fun getWindowToken(): IBinder? = inputView.inputField.windowToken

    override fun getChatRoomInfo(): ChatRoomInfo? = roomInfo

    override fun getTypingOtherView(): ChatRoomItemViewTypingOther? = typingOtherView

    override fun onTypingOtherBound(view: ChatRoomItemViewTypingOther) {
        // Kept for getTypingOtherView; a later bind replaces it.
        typingOtherView = view
    }

    companion object {
        private const val ARG_ROOM_ID = "roomId"
        private const val ARG_IS_CALL_MODE = "isCallMode"
        private const val ARG_IS_CREATE = "isCreate"
        private const val ARG_BOTH_ID = "bothId"
        /**
         * The page size of every message request; a successful page shorter than this means the
         * top was reached.
         */
        private const val PAGE = 30
        /**
         * The minimum gap in ms between typing pushes while the field is non-empty.
         */
        private const val TYPING_INTERVAL = 3000L

        /**
         * roomId: the room; isCreate: open the keyboard; bothId: the other member, used to ask the
         * server for the room when it is not stored yet.
         */
        fun newInstance(roomId: String, isCallMode: Boolean, isCreate: Boolean, bothId: String): ChatRoomFragment =
            ChatRoomFragment().apply {
                // ARG_IS_CALL_MODE makes each successful send also signal the message to
                // CallActivity.
                arguments = Bundle().apply {
                    putString(ARG_ROOM_ID, roomId)
                    putBoolean(ARG_IS_CALL_MODE, isCallMode)
                    putBoolean(ARG_IS_CREATE, isCreate)
                    putString(ARG_BOTH_ID, bothId)
                }
            }
    }
}
