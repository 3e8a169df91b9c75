/*
 * Carries an id, a ticket and an integer start, which defaults to zero.
 */
package com.dramelor.ziktalk2.data

data class GetBlocksPacket (
    var id: String? = null,
    var ticket: String? = null,
    var start: Int = 0
)
