/*
 * Carries an id, a ticket, a session id and an integer reason, and its toString prints every field
 * through reflection.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

data class DropCallPacket(
    var id: String,
    var ticket: String,
    var sessionId: String,
    var reason: Int
) {
    override fun toString(): String =  ToStringBuilder.reflectionToString(this)
}
