/*
 * Carries an id, a ticket, a session id and a goOffline flag, and its toString prints every field
 * through reflection.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

data class DenyCallPacket(
    var id: String,
    var ticket: String,
    var sessionId: String,
    var goOffline: Boolean
)  {
    override fun toString(): String = ToStringBuilder.reflectionToString(this)
}
