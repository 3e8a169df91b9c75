/*
 * Holds the contents of a call push as plain public mutable fields: caller, session and token
 * data, lesson info and call options.
 */
package com.dramelor.ziktalk2.data

import java.io.Serializable

import org.apache.commons.lang3.builder.ToStringBuilder

class CallPushData : Serializable{
    @JvmField var caller: ProfileINFTP? = null
    @JvmField var calls: Int = 0
    @JvmField var sessionId: String? = null
    @JvmField var receiverId: String? = null
    @JvmField var chat: ChatRoomInfo? = null
    @JvmField var tokKey: Int = 0
    @JvmField var token: String? = null
    @JvmField var action: String? = null
    @JvmField var lessonEntry: String? = null
    @JvmField var lessonId: String? = null  //lesson id
    @JvmField var callMin: Int = 0
    @JvmField var tokSessionId: String? = null
    @JvmField var lessonSessionId: String? = null
    /**
     * Null, true and false are separate states, and the parcel wrapper keeps all three.
     */
    @JvmField var isAudioCall: Boolean? = null
    @JvmField var learnLang: String? = null

    /**
     * Reflection lists every field with its value, so new fields show up without changes to this
     * method.
     */
    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
