/*
 * Mutable review payload whose fields are all nullable and default to null, so it can be filled in
 * step by step.
 */
package com.dramelor.ziktalk2.data

data class WriteReviewPacket(
    var id: String? = null,
    var ticket: String? = null,
    var rating: Double? = null,
    var title: String? = null,
    var text: String? = null,
    var recipientId: String? = null,
    var sessionId: String? = null,
)
