/*
 * Carries session details: error code, apikey, two session ids, a token, a private starter flag, a
 * maximum length in seconds, an audio flag, a chat room and three lesson fields. Equality compares
 * all thirteen constructor values, including the private isStarter. hashCode combines the same
 * thirteen in the same order, so adding a field means updating both methods to keep equal objects
 * hashing equally.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.ChatRoomInfo

import org.apache.commons.lang3.builder.ToStringBuilder

class SessionResponse(
        val error: Int = 0,
        val apikey: Int = 0,
        val sessionId: String? = null,
        val tokSessionId: String? = null,
        val token: String? = null,
        private val isStarter: Boolean? = null,
        val maxCallSeconds: Int = 0,
        val isAudioCall: Boolean? = null,
        val chat: ChatRoomInfo? = null,
        val lessonId: String? = null,
        val lessonSessionId: String? = null,
        val lessonEntry: String? = null,
        val learnLang: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionResponse) return false
        return error == other.error && apikey == other.apikey && sessionId == other.sessionId && tokSessionId == other.tokSessionId && token == other.token && isStarter == other.isStarter && maxCallSeconds == other.maxCallSeconds && isAudioCall == other.isAudioCall && chat == other.chat && lessonId == other.lessonId && lessonSessionId == other.lessonSessionId && lessonEntry == other.lessonEntry && learnLang == other.learnLang
    }

    override fun hashCode(): Int {
        // Worked example: error 0 and apikey 5 give 31*0+5 = 5 after the second step; each later
        // nullable field adds 0 when null, and a Boolean adds 1231 for true or 1237 for false.
        var result = error
        result = 31 * result + apikey
        result = 31 * result + (sessionId?.hashCode() ?: 0)
        result = 31 * result + (tokSessionId?.hashCode() ?: 0)
        result = 31 * result + (token?.hashCode() ?: 0)
        result = 31 * result + (isStarter?.hashCode() ?: 0)
        // maxCallSeconds is a plain Int, so it is added directly with no null fallback.
        result = 31 * result + maxCallSeconds
        result = 31 * result + (isAudioCall?.hashCode() ?: 0)
        result = 31 * result + (chat?.hashCode() ?: 0)
        result = 31 * result + (lessonId?.hashCode() ?: 0)
        result = 31 * result + (lessonSessionId?.hashCode() ?: 0)
        result = 31 * result + (lessonEntry?.hashCode() ?: 0)
        result = 31 * result + (learnLang?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
