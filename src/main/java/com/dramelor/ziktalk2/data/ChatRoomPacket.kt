/*
 * Mutable holder for id, ticket and room id whose equals, hashCode and toString use exactly these
 * three fields, so equality is by value, not identity.
 */
package com.dramelor.ziktalk2.data

class ChatRoomPacket(
    var id: String? = null,
    var ticket: String? = null,
    var roomId: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An instance of any other type, or null, is unequal, and a null field matches only
        // another null.
        if (other is ChatRoomPacket) {
            if (id != other.id) return false
            if (ticket != other.ticket) return false
            if (roomId != other.roomId) return false
        } else
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (ticket?.hashCode() ?: 0)
        result = 31 * result + (roomId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ChatRoomPacket(id=$id, ticket=$ticket, roomId=$roomId)"
    }


}
