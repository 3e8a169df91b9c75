/*
 * Immutable holder of id, ticket and the Long unixMillis, all private.
 */
package com.dramelor.ziktalk2.data

data class IdTicketUnixMillisPacket(
    private val id: String,
    private val ticket: String,
    private val unixMillis: Long
)
