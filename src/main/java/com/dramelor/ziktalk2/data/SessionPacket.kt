/*
 * Value object keyed by a ticket and a session id. It overrides equals and hashCode over both
 * fields, so equal pairs behave as one key in hash maps and sets.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

class SessionPacket(private val ticket : String, private val sessionId : String) {
    /**
     * True only for the same instance, or another SessionPacket with the same ticket and
     * sessionId. Any other type gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other is SessionPacket) {
            if (ticket == other.ticket && sessionId == other.sessionId) {
                return true
            }
        } else {
            return false
        }
        return false
    }
    override fun hashCode(): Int {
        // Combines both field hashes as 31 * hash(ticket) + hash(sessionId), matching equals.
        var _hash = ticket.hashCode()
        _hash = 31 * _hash + sessionId.hashCode()
        return _hash
    }
    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
