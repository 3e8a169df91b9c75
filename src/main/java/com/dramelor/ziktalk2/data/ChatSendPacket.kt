/*
 * Holds six mutable fields (id, ticket, roomId, type, message and k) and gives value equality over
 * all six, with hashCode and toString covering the same set so the three stay consistent.
 */
package com.dramelor.ziktalk2.data

class ChatSendPacket(
    var id: String? = null,
    var ticket: String? = null,
    var roomId: String? = null,
    var type: Int = 0,
    var message: String? = null,
    var k: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ChatSendPacket) {
            if (id != other.id) return false
            if (ticket != other.ticket) return false
            if (roomId != other.roomId) return false
            if (type != other.type) return false
            if (message != other.message) return false
            if (k != other.k) return false
        } else
            return false

        return true
    }

    /**
     * Folds the fields in declaration order with multiplier 31, where nulls add 0 and type adds
     * directly; with every String null and type=2, the result is 2, then 62, then 1922.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (ticket?.hashCode() ?: 0)
        result = 31 * result + (roomId?.hashCode() ?: 0)
        result = 31 * result + type
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (k?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ChatSendPacket(id=$id, ticket=$ticket, roomId=$roomId, type=$type, message=$message, k=$k)"
    }


}
