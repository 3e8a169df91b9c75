/*
 * Carries an id, a ticket and a post id, plus integer start and count fields that both default to
 * zero.
 */
package com.dramelor.ziktalk2.data

data class GetCommentsPacket (
    var id: String? = null,
    var ticket: String? = null,
    var postId: String? = null,
    var start: Int = 0,
    var count: Int = 0
)
