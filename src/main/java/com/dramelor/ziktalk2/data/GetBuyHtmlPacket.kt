/*
 * Carries an id, a ticket, a method and an item id, all null by default, and its toString prints
 * them through reflection.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

data class GetBuyHtmlPacket (
    var id: String? = null,
    var ticket: String? = null,
    var method: String? = null,
    var itemId: String? = null
) {
    override fun toString(): String =  ToStringBuilder.reflectionToString(this)
}
