/*
 * Holds a mutable request for shop data with id, ticket, currency, os and langs as nullable
 * strings, and equals, hashCode and toString over all five.
 */
package com.dramelor.ziktalk2.data

class GetShopPacket(
    var id: String? = null,
    var ticket: String? = null,
    var currency: String? = null,
    var os: String? = null,
    var langs: String? = null
) {
    /**
     * Returns early on the same reference, then on a different type, then on the first field that
     * differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetShopPacket) return false
        if (id != other.id) return false
        if (ticket != other.ticket) return false
        if (currency != other.currency) return false
        if (os != other.os) return false
        if (langs != other.langs) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0, so a packet with every field null hashes to 0.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (ticket?.hashCode() ?: 0)
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + (os?.hashCode() ?: 0)
        result = 31 * result + (langs?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GetShopPacket(id=$id, ticket=$ticket, currency=$currency, os=$os, langs=$langs)"
    }
}
