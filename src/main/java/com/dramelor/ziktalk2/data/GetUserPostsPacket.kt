/*
 * Mutable holder of ids, ticket, pin and count, which default to null or zero.
 */
package com.dramelor.ziktalk2.data

data class GetUserPostsPacket(
    var id: String? = null,
    var ticket: String? = null,
    var otherId: String? = null,
    var count: Int = 0,
    var pin: String? = null
)
