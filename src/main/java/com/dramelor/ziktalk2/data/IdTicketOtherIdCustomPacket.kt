/*
 * Immutable generic holder of id, ticket, another id and a value, all private.
 */
package com.dramelor.ziktalk2.data

data class IdTicketOtherIdCustomPacket<T>(
    private val id: String,
    private val ticket: String,
    private val oid: String,
    private val v: T
)
