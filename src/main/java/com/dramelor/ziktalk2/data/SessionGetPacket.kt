/*
 * Packs id, ticket, session id and key k into private nullable fields.
 */
package com.dramelor.ziktalk2.data

data class SessionGetPacket(
    private val id: String? = null,
    private val ticket: String? = null,
    private val sessionId : String? = null,
    private val k: String? = null
)
