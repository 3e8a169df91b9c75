/*
 * Carries an id, ticket, room id and message number as mutable fields with value equality: equals,
 * hashCode and toString all cover the same four fields, so two packets with matching fields behave
 * as one key.
 */
package com.dramelor.ziktalk2.data

class ChatReadPacket(
    var id: String? = null,
    var ticket: String? = null,
    var roomId: String? = null,
    var msgId: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ChatReadPacket) {
            if (id != other.id) return false
            if (ticket != other.ticket) return false
            if (roomId != other.roomId) return false
            if (msgId != other.msgId) return false
        } else
            return false

        return true
    }

    /**
     * Standard 31-multiplier fold in declaration order, where a null field contributes 0 and msgId
     * is added as is.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (ticket?.hashCode() ?: 0)
        result = 31 * result + (roomId?.hashCode() ?: 0)
        result = 31 * result + msgId
        return result
    }

    override fun toString(): String {
        return "ChatReadPacket(id=$id, ticket=$ticket, roomId=$roomId, msgId=$msgId)"
    }


}
