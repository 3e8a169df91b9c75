/*
 * Open class holding a nullable id and ticket; equals is not overridden, so instances compare by
 * identity.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

open class IdTicketPacket(
    val id: String?,
    val ticket: String?
) {
    override fun toString(): String = ToStringBuilder.reflectionToString(this)
}
