/*
 * Holds a mutable request for posts with six fields; equals, hashCode and toString each walk the
 * same six fields, with count third.
 */
package com.dramelor.ziktalk2.data

// 포스트을 가져오기 위한 Packet
class GetPostsPacket(
    var id: String? = null,
    var ticket: String? = null,
    var count: Int = 0,
    var pin: String? = null,
    var nativeLang: String? = null,
    var learnLang: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetPostsPacket) return false
        if (id != other.id) return false
        if (ticket != other.ticket) return false
        if (count != other.count) return false
        if (pin != other.pin) return false
        if (nativeLang != other.nativeLang) return false
        if (learnLang != other.learnLang) return false
        return true
    }

    override fun hashCode(): Int {
        // A field's position sets its weight, a power of 31, so id ends up multiplied by 31^5 and
        // the last field, learnLang, is added unweighted.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (ticket?.hashCode() ?: 0)
        result = 31 * result + count
        result = 31 * result + (pin?.hashCode() ?: 0)
        result = 31 * result + (nativeLang?.hashCode() ?: 0)
        result = 31 * result + (learnLang?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every field, including ticket and pin, in declaration order.
     */
    override fun toString(): String {
        return "GetPostsPacket(id=$id, ticket=$ticket, count=$count, pin=$pin, nativeLang=$nativeLang, learnLang=$learnLang)"
    }
}
