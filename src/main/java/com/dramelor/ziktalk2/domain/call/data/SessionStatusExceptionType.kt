/*
 * Turns changes in the session flag bits into at most one exceptional call event. For that event
 * it shows a one-button notice and ends the call. fromFlags compares the old and new flags.
 * handleDropReason then maps the chosen value to a DropReason and passes it to the caller's
 * disconnect callback.
 */
package com.dramelor.ziktalk2.domain.call.data

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.CallArgs
import com.dramelor.ziktalk2.ui.call.CallActivity
import com.dramelor.ziktalk2.ui.dialog.TwoButtonActivity
import com.dramelor.ziktalk2.ui.enums.DropReason

/**
 * These are the flag bits that fromFlags checks. Each is a distinct power of two, so several can
 * be combined in one Long.
 */
const val SFH2_OTHER_NO_RESPONSE: Long = 8192
const val SFH1_OTHER_NO_NETWORK: Long =  512
const val SFH_SESSION_STOPPED: Long =  4096

const val SFH1_OTHER_USER_DENY: Long =  2
const val SFH1_USER1_DROPPED: Long =  8
const val SFH1_OTHER_DROPPED: Long = 16

enum class SessionStatusExceptionType {
    // ユーザーがあるイベントにより発生したので、その処理が必須とする場合に使うEnum
    NONE,

    CANNOT_REACH_OTHER,
    CONVERSATION_STOPPED,

    // User1 = user
    OTHER_LEFT,
    OTHER_DENIED,
    USER_DROPPED;

    companion object {
        /**
         * The when returns its first matching branch, so branch order sets the priority. For
         * example, if both the stopped bit 4096 and the other-dropped bit 16 are reported newly
         * set in one update, CONVERSATION_STOPPED is returned and OTHER_LEFT is not.
         */
        fun fromFlags(oldFlags: Long, newFlags: Long): SessionStatusExceptionType {
            return when {
                Utils.isFlagNewlySet(oldFlags, newFlags, SFH2_OTHER_NO_RESPONSE) ||
                Utils.isFlagNewlySet(oldFlags, newFlags, SFH1_OTHER_NO_NETWORK) -> { CANNOT_REACH_OTHER }
                Utils.isFlagNewlySet(oldFlags, newFlags, SFH_SESSION_STOPPED) -> { CONVERSATION_STOPPED }
                Utils.isFlagNewlySet(oldFlags, newFlags, SFH1_OTHER_DROPPED) -> { OTHER_LEFT }
                Utils.isFlagNewlySet(oldFlags, newFlags, SFH1_OTHER_USER_DENY) -> { OTHER_DENIED }
                Utils.isFlagNewlySet(oldFlags, newFlags, SFH1_USER1_DROPPED) -> { USER_DROPPED }
                else -> { NONE }
            }
        }
    }

    /**
     * NONE returns without calling handleDisconnectAndFinish. Every other value opens its dialog
     * first and then invokes the callback once.
     */
    fun handleDropReason(context: CallActivity, args: CallArgs, handleDisconnectAndFinish: (DropReason) -> Unit) {
        val reason = when(this) {
            CANNOT_REACH_OTHER -> {
                // args.other and its n must be non-null here, or !! throws NullPointerException. n
                // replaces the {s} placeholder in the message.
                TwoButtonActivity.openWithResultOneButton(context,
                    context.getString(R.string.session_cannot_reach_other).replace("{s}",args.other!!.n!!),
                    context.getString(R.string.ok))
                DropReason.PushLateOrFailed
            }
            CONVERSATION_STOPPED -> {
                TwoButtonActivity.openWithResultOneButton(context,
                    context.getString(R.string.session_conversation_stopped),
                    context.getString(R.string.ok))
                DropReason.ConversationStopped
            }
            // The user's own drop gets the same message and the same DropReason as the other side
            // leaving.
            OTHER_LEFT,
            USER_DROPPED -> {
                TwoButtonActivity.openWithResultOneButton(context,
                    context.getString(R.string.session_other_left).replace("{s}",args.other!!.n!!),
                    context.getString(R.string.ok))
                DropReason.OtherDropped
            }
            OTHER_DENIED -> {
                TwoButtonActivity.openWithResultOneButton(context,
                    context.getString(R.string.session_other_denied).replace("{s}",args.other!!.n!!),
                    context.getString(R.string.ok))
                DropReason.OtherCallDenied
           }
            else -> return
        }
        handleDisconnectAndFinish.invoke(reason)
    }
}
