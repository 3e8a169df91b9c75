/*
 * Carries an id, a ticket and lastRowId, which is zero when it is not given.
 */
package com.dramelor.ziktalk2.data

data class GetCallRecordsPacket(
    var id: String? = null,
    var ticket: String? = null,
    var lastRowId: Int = 0
)
