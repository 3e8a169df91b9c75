/*
 * Holds an action and a session id, both null unless set, and its toString prints them through
 * reflection.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

data class DropPushData (
    var action: String? = null,
    var sessionId: String? = null
) {
    override fun toString(): String = ToStringBuilder.reflectionToString(this)
}
