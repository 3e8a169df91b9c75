/*
 * Immutable payload of ids, a ticket, a reason code, a message and block/report flags; all fields
 * are private, so only the generated equals, hashCode and toString expose them.
 */
package com.dramelor.ziktalk2.data

data class BlockReportPacket(private val id: String? = null, private val ticket: String? = null, private val otherId: String? = null,
                             private val chatRoomId: String? = null, private val callSessionId: String? = null, private val postId: String? = null, private val commentId: String? = null,
                             private val reason: Int = 0, private val msg: String? = null, private val block: Boolean = false, private val report: Boolean = false)
