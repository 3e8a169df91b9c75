/*
 * Carries a reward request whose JSON keys come from the SerializedName annotations; the secondary
 * constructor fills the time zone from the JVM default.
 */
package com.dramelor.ziktalk2.data.response

import com.google.gson.annotations.SerializedName
import java.util.TimeZone

data class TransactionRequest (
    @SerializedName("sender_id")
    val senderId: String,
    @SerializedName("sender_ticket")
    val senderTicket: String,
    @SerializedName("receiver_id")
    val receiverId: String,
    @SerializedName("reward_type")
    val rewardType: Int,
    @SerializedName("timezone_id")
    val timezoneId: String
) {
    /**
     * Pairs each reward kind with an integer code, so POSTING gives 2, since rewardType itself is
     * a plain Int.
     */
    enum class Type(val type:Int) {
        REGISTRATION(1),
        POSTING(2),
        LIKE_WALL_POST(3),
        LIKE_COMMENT(4),
        BEING_LIKED(5),
        FOLLOWING(6),
        MESSAGING(7),
        CALLING(8)
    }

    /**
     * Supplies timezoneId as TimeZone.getDefault().displayName, the long display name of the
     * default zone.
     */
    constructor(senderId: String, senderTicket: String, receiverId: String, rewardType: Int) :
            this(senderId,
                senderTicket,
                receiverId,
                rewardType,
                TimeZone.getDefault().displayName)
}
