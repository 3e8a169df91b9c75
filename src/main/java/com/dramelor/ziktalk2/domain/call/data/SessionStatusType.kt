/*
 * Converts session flag bits into a list of status notices about the other party and the user, and
 * shows each notice in CallActivity. Unlike SessionStatusExceptionType, both converters test every
 * bit independently. One update can therefore yield several entries, in the fixed order of the
 * checks. showStatusMessage handles one entry at a time and writes into the activity's binding.
 */
package com.dramelor.ziktalk2.domain.call.data

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.CallArgs
import com.dramelor.ziktalk2.ui.call.CallActivity

const val SFH_FAVOR_USER1_VIDEO_ON: Long =  32
const val SFH_FAVOR_USER1_VIDEO_OFF: Long =  64
const val SFH_FAVOR_USER1_AUDIO_ON: Long =  128
const val SFH_FAVOR_USER1_AUDIO_OFF: Long =  256
const val SFH1_USER1_WAITING: Long =  1
const val SFH1_USER1_ACCEPTED: Long =  4
const val SFH_SESSION_STARTED: Long =  2048

enum class SessionStatusType {
    // 相手の状況をユーザーに知らせる
    OTHER_RECEIVE_VIDEO,
    OTHER_RECEIVE_AUDIO,
    WAITING_FOR_OTHER,
    OTHER_ACCEPTED,

    USER1_RECEIVE_VIDEO,
    USER1_RECEIVE_AUDIO,
    CONVERSATION_STARTED;

    companion object {
        /**
         * Reads the absolute flags rather than a change, and covers only the four audio and video
         * bits. For example, with flags 160 (32 + 128), the checks that match are for VIDEO_ON and
         * AUDIO_ON, giving USER1_RECEIVE_VIDEO and then USER1_RECEIVE_AUDIO.
         */
        fun fromFlags(flags: Long): List<SessionStatusType> {
            return mutableListOf<SessionStatusType>().apply {

                // Each single-branch when acts as an if, so the checks do not exclude one another.
                when {
                    Utils.hasFlags(flags, SFH_FAVOR_USER1_VIDEO_ON) -> add(USER1_RECEIVE_VIDEO)
                }
                when {
                    Utils.hasFlags(flags, SFH_FAVOR_USER1_VIDEO_OFF) -> add(OTHER_RECEIVE_VIDEO)
                }
                when {
                    Utils.hasFlags(flags, SFH_FAVOR_USER1_AUDIO_ON) -> add(USER1_RECEIVE_AUDIO)
                }
                when {
                    Utils.hasFlags(flags, SFH_FAVOR_USER1_AUDIO_OFF) -> add(OTHER_RECEIVE_AUDIO)
                }
            }
        }

        /**
         * Looks only at newly set bits, so a flag already present in oldFlags produces nothing
         * again. fromFlags never adds WAITING_FOR_OTHER, OTHER_ACCEPTED or CONVERSATION_STARTED;
         * this method does.
         */
        fun fromFlagsMasked(oldFlags: Long, newFlags: Long): List<SessionStatusType> {
            return mutableListOf<SessionStatusType>().apply {
                when {
                    Utils.isFlagNewlySet(oldFlags, newFlags, SFH_FAVOR_USER1_VIDEO_OFF) -> add(OTHER_RECEIVE_VIDEO)
                }
                when {
                    Utils.isFlagNewlySet(oldFlags, newFlags, SFH_FAVOR_USER1_AUDIO_OFF) -> add(OTHER_RECEIVE_AUDIO)
                }
                when {
                    Utils.isFlagNewlySet(oldFlags, newFlags, SFH1_USER1_WAITING) -> add(WAITING_FOR_OTHER)
                }
                when {
                    Utils.isFlagNewlySet(oldFlags, newFlags, SFH1_USER1_ACCEPTED) -> add(OTHER_ACCEPTED)
                }
                when {
                    Utils.isFlagNewlySet(oldFlags, newFlags, SFH_FAVOR_USER1_VIDEO_ON) -> add(USER1_RECEIVE_VIDEO)
                }
                when {
                    Utils.isFlagNewlySet(oldFlags, newFlags, SFH_FAVOR_USER1_AUDIO_ON) -> add(USER1_RECEIVE_AUDIO)
                }
                when {
                    Utils.isFlagNewlySet(oldFlags, newFlags, SFH_SESSION_STARTED) -> add(CONVERSATION_STARTED)
                }
            }
        }
    }

    fun showStatusMessage(context: CallActivity, args: CallArgs) {
        // The two video values share one message, as do the two audio values. CONVERSATION_STARTED
        // has no message and returns here with nothing shown. Each branch needs args.other and its
        // n to be non-null, or !! throws.
        val message = when (this) {
            USER1_RECEIVE_VIDEO,
            OTHER_RECEIVE_VIDEO -> {
                context.getString(R.string.session_other_receive_video).replace("{s}",args.other!!.n!!)
            }
            USER1_RECEIVE_AUDIO,
            OTHER_RECEIVE_AUDIO -> {
                context.getString(R.string.session_other_receive_audio).replace("{s}",args.other!!.n!!)
            }
            WAITING_FOR_OTHER -> {
                context.getString(R.string.session_waiting_for_other).replace("{s}",args.other!!.n!!)
            }
            OTHER_ACCEPTED -> {
                context.getString(R.string.session_other_accepted).replace("{s}",args.other!!.n!!)
            }
            else -> return
        }
        when (this) {
            WAITING_FOR_OTHER -> context.binding.systemMessageView.addMessage(message)
            // Besides adding the message, acceptance switches the caption to the connecting text
            // and calls releaseMediaPlayer on the activity.
            OTHER_ACCEPTED -> {
                context.binding.systemMessageView.addMessage(message)
                context.binding.captionText.text = context.getText(R.string.connecting)
                context.releaseMediaPlayer()
            }
            else -> context.binding.systemMessageView.addMessage(message, args.other!!.p, args.other!!.t)
        }
    }
}
