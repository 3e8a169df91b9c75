/*
 * Mutable holder of two ids, a ticket and an integer mode that defaults to zero.
 */
package com.dramelor.ziktalk2.data

data class GetUserProfilePacket(
    var id: String? = null,
    var ticket: String? = null,
    var otherId: String? = null,
    var mode: Int = 0
)
