/*
 * Holds a mutable request with id, ticket, pin and count, with equals and hashCode built from all
 * four fields.
 */
package com.dramelor.ziktalk2.data

class GetNotificationsPacket(
    var id: String? = null,
    var ticket: String? = null,
    var pin: String? = null,
    var count: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetNotificationsPacket) return false
        if (id != other.id) return false
        if (ticket != other.ticket) return false
        if (pin != other.pin) return false
        if (count != other.count) return false
        return true
    }

    override fun hashCode(): Int {
        // With only count = 5 set, each null adds 0, so the hash is 5; larger totals wrap around
        // Int without error.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (ticket?.hashCode() ?: 0)
        result = 31 * result + (pin?.hashCode() ?: 0)
        result = 31 * result + count
        return result
    }

    override fun toString(): String {
        return "GetNotificationsPacket(id=$id, ticket=$ticket, pin=$pin, count=$count)"
    }
}
