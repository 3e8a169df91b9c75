/*
 * Immutable id, ticket and otherId triple with hand-written value equality over all three fields
 * and a reflective toString.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

class IdTicketOtherIdPacket(
    val id: String,
    val ticket: String,
    val otherId: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is IdTicketOtherIdPacket && id == other.id && ticket == other.ticket && otherId == other.otherId
    }

    /**
     * Folds the field hashes in declaration order with multiplier 31: hashes a, b and c give
     * 961a+31b+c, so swapping id and otherId generally changes the result.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + ticket.hashCode()
        result = 31 * result + otherId.hashCode()
        return result
    }
    override fun toString(): String = ToStringBuilder.reflectionToString(this)
}
