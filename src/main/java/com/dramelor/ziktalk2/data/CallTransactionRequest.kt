/*
 * Request body for recording a finished call, with Gson mapping each field to a snake_case JSON
 * key.
 */
package com.dramelor.ziktalk2.data

import com.google.gson.annotations.SerializedName

import java.util.TimeZone

data class CallTransactionRequest(
    @SerializedName("sender_id")
    val senderId: String,
    @SerializedName("sender_ticket")
    val senderTicket: String,
    @SerializedName("receiver_id")
    var receiverId: String,
    @SerializedName("reward_type")
    var rewardType: Int,
    @SerializedName("end_dt")
    var endTime: String,
    @SerializedName("duration_second")
    var durationSecond: Int,
    @SerializedName("timezone_id")
    private var timezoneId: String
){
    /**
     * Codes 8 and 9 mark voice and video calls. rewardType is a plain Int and is not tied to this
     * enum here.
     */
    enum class Type(val type: Int){
        VOICE_CALLING(8),
        VIDEO_CALLING(9)
    }
    /**
     * Fills timezoneId with the default time zone's display name in the default locale, which is a
     * readable name rather than a zone ID.
     */
    constructor(
        senderId: String,
        senderTicket: String,
        receiverId: String,
        rewardType: Int,
        endTime: String,
        durationSecond: Int)
    : this(senderId, senderTicket, receiverId, rewardType, endTime, durationSecond,  TimeZone.getDefault().displayName)
}
