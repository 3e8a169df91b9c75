/*
 * Carries a nullable id and ticket plus a required message, and its toString prints the fields
 * through reflection.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

data class DeregisterPacket(
    var id: String?,
    var ticket: String?,
    var msg: String
)  {
    override fun toString(): String = ToStringBuilder.reflectionToString(this)
}
