/*
 * Holds a mutable request with id, ticket, otherId, pin and count, compared and hashed by all five
 * fields, so two packets with equal contents behave as the same map or set key.
 */
package com.dramelor.ziktalk2.data

class GetFollowsPacket(
    var id: String? = null,
    var ticket: String? = null,
    var otherId: String? = null,
    var pin: String? = null,
    var count: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetFollowsPacket) return false
        if (id != other.id) return false
        if (ticket != other.ticket) return false
        if (otherId != other.otherId) return false
        if (pin != other.pin) return false
        if (count != other.count) return false
        return true
    }

    /**
     * Null strings count as 0; changing any var after the packet is stored in a hash-based
     * collection changes this value, and the entry can then no longer be found.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (ticket?.hashCode() ?: 0)
        result = 31 * result + (otherId?.hashCode() ?: 0)
        result = 31 * result + (pin?.hashCode() ?: 0)
        result = 31 * result + count
        return result
    }

    override fun toString(): String {
        return "GetFollowsPacket(id=$id, ticket=$ticket, otherId=$otherId, pin=$pin, count=$count)"
    }
}
