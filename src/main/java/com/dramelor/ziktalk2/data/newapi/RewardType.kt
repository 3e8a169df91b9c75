/*
 * Maps numeric reward type codes to enum constants, and each constant also carries a zikAmount
 * value.
 */
package com.dramelor.ziktalk2.data.newapi

import com.google.gson.annotations.SerializedName

enum class RewardType(val type: Int, val zikAmount: Int) {

    @SerializedName("-1")
    NONE(-100, -1),
    @SerializedName("-1")
    TREND(-1, -1),

    SIGNUP(1, -1),

    WRITE_POST(2, 3),

    LIKE(3, 1),

    COMMENT_LIKE(4, -1),

    COMMENT_CORRECTION(5, -1),

    @SerializedName("6")
    FOLLOW(6, 3),

    SEND_MESSAGE(7, 1),

    VOICE_CALL(8, -1),


    VIDEO_CALL(9, -1),

    RECOMMENDING_FRIEND(10, -1);

    companion object {
        /**
         * Scans the constants in declaration order and returns the first whose type equals i. A
         * code with no match, such as 99, falls back to NONE.
         */
        fun of(i: Int): RewardType {
            RewardType.values().forEach {
                if (it.type == i) return it
            }
            return NONE
        }
    }
}
