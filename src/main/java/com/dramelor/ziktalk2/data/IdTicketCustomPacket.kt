/*
 * Immutable generic holder of a private id, ticket and value, with data-class equality over all
 * three.
 */
package com.dramelor.ziktalk2.data

data class IdTicketCustomPacket<T>(
    private val id: String,
    private val ticket: String,
    private val value: T
)
