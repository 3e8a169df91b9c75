/*
 * Packs id, ticket, session id, key k and value v into private fields, all defaulting to null.
 */
package com.dramelor.ziktalk2.data

data class SessionSetPacket(
        private val id: String? = null,
        private val ticket: String? = null,
        private val sessionId : String? = null,
        private val k: String? = null,
        private val v: String? = null
)
