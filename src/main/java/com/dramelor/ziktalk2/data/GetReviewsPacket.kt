/*
 * Holds a mutable request for reviews of otherId, with start and count as Ints defaulting to 0,
 * compared and hashed by all four fields.
 */
package com.dramelor.ziktalk2.data

class GetReviewsPacket(
    var ticket: String? = null,
    var otherId: String? = null,
    var start: Int = 0,
    var count: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetReviewsPacket) return false
        if (ticket != other.ticket) return false
        if (otherId != other.otherId) return false
        if (start != other.start) return false
        if (count != other.count) return false
        return true
    }

    override fun hashCode(): Int {
        // Example: with ticket and otherId null, start = 2 and count = 3, the total goes 0, 0,
        // 31*0+2 = 2, then 31*2+3 = 65.
        var result = ticket?.hashCode() ?: 0
        result = 31 * result + (otherId?.hashCode() ?: 0)
        result = 31 * result + start
        result = 31 * result + count
        return result
    }

    override fun toString(): String {
        return "GetReviewsPacket(ticket=$ticket, otherId=$otherId, start=$start, count=$count)"
    }
}
