/*
 * Wraps one id; equality and hash depend only on that id, and toString reflects over the fields.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

class IdPacket(private val id: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is IdPacket && id == other.id
    }

    /**
     * Returns the id's hash, so equal ids give equal hashes, as equals requires.
     */
    override fun hashCode(): Int = id.hashCode()
    override fun toString(): String = ToStringBuilder.reflectionToString(this)
}
