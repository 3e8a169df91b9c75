/*
 * Carries an id, a ticket and a row id, which defaults to zero.
 */
package com.dramelor.ziktalk2.data

data class DeleteCallRecordPacket(
    var id: String? = null,
    var ticket: String? = null,
    var rowId: Int = 0
)
