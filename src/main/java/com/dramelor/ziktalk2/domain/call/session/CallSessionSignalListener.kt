/*
 * Dispatches OpenTok signals by type. Chat JSON goes to the activity. The video-switch request
 * opens a yes/no dialog whose buttons answer the sender, and the lesson signals drive the
 * CallViewModel. Every branch first reads the other party from viewModel.data.callArgs, so that
 * must be set before any signal arrives. A page change without a payload is fetched from the
 * server and then applied on the UI thread. Types not listed are ignored.
 */
package com.dramelor.ziktalk2.domain.call.session

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.CallStartLessonSignalData
import com.dramelor.ziktalk2.data.ExtendedChatMessageData
import com.dramelor.ziktalk2.data.SessionGetPacket
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.call.CallActivity
import com.dramelor.ziktalk2.ui.call.CallSignalType
import com.dramelor.ziktalk2.ui.call.CallViewModel
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.opentok.android.Connection
import com.opentok.android.Session

/**
 * Acts on the other party's signals: chat messages, the request to switch to video and the lesson
 * start, end and page changes. Audio and video state changes already reach the stream properties
 * listener, so their signals need nothing here.
 */
class CallSessionSignalListener(private val activity: CallActivity, private val viewModel: CallViewModel) : Session.SignalListener {

    override fun onSignalReceived(session: Session, type: String, data: String?, connection: Connection?) {
        // A signal sent to everyone also comes back to its sender.
        if (connection === session.connection) return
        // Throws when callArgs.other is null, even for signals that never use it.
        val other = viewModel.data.callArgs.other!!
        when (type) {
            CallSignalType.CHAT.value -> activity.onRecentMessage(GlobalHelper.parseJson(data, ExtendedChatMessageData::class.java))
            CallSignalType.REQ_VIDEO.value -> {
                // The prompt's {s} placeholder takes the other party's name, which must not be
                // null; the new dialog replaces whatever viewModel.data.cancelDialog held.
                viewModel.data.cancelDialog = TwoButtonDialog(activity, null,
                    activity.getString(R.string.x_asks_to_switch_to_video).replace("{s}", other.n!!),
                    activity.getString(R.string.answer_yes), activity.getString(R.string.answer_no),
                    {
                        // Replies are addressed to connection, the sender alone, not the whole
                        // session. Accepting also hides the lesson menu on this side, as
                        // REQ_VIDEO_ACCEPT does on the requester's side.
                        session.sendSignal(CallSignalType.REQ_VIDEO_ACCEPT.value, null, connection)
                        viewModel.hideLessonMenu()
                    },
                    { session.sendSignal(CallSignalType.REQ_VIDEO_DECLINE.value, null, connection) })
                viewModel.data.cancelDialog?.show()
            }
            CallSignalType.REQ_VIDEO_ACCEPT.value -> viewModel.hideLessonMenu()
            CallSignalType.REQ_VIDEO_DECLINE.value -> viewModel.addSystemMessage(
                activity.getString(R.string.x_declined_video_switch).replace("{s}", other.n!!), other.p, other.t)
            // A null parse result is skipped. A lesson id or entry URL that is null returns from
            // onSignalReceived, and no lesson starts.
            CallSignalType.LESSON_START.value -> GlobalHelper.parseJson(data, CallStartLessonSignalData::class.java)?.let {
                viewModel.startLesson(it.lessonId ?: return, it.lessonEntryUrl ?: return, false)
            }
            // Ending a lesson only switches the speaker off here.
            CallSignalType.LESSON_END.value -> viewModel.setSpeakerOn(false)
            // The page comes with the signal, or, once the host has stored it, from the session.
            CallSignalType.LESSON_PAGE_CHANGE.value -> if (data != null) {
                openLessonPage(data)
            } else {
                // The lookup uses the logged-in user's id and ticket with the "page_sync" key, and
                // no failure listener is given. A null value leaves the page as it is.
                NexusAddress.getSession(SessionGetPacket(G.userId, G.ticket, viewModel.data.callArgs.sessionId, "page_sync"),
                    OnResultListener { result -> result.value?.let { activity.runOnUiThread { openLessonPage(it) } } }, null)
            }
        }
    }

    private fun openLessonPage(url: String) {
        // Only a URL that differs from viewModel.url is acted on, so a repeated page signal does
        // nothing.
        if (url != viewModel.url) {
            viewModel.data.sessionId = url
            viewModel.sendSignal(url)
        }
    }
}
