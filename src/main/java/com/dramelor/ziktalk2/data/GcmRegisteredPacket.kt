/*
 * Carries an id, a ticket and a token, none of them nullable, and its toString prints them through
 * reflection.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

data class GcmRegisteredPacket(
    var id: String,
    var ticket: String,
    var token: String
) {
    override fun toString(): String = ToStringBuilder.reflectionToString(this)
}
