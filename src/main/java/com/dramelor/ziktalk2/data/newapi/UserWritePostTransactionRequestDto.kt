/*
 * Request body with a sender id and ticket.
 */
package com.dramelor.ziktalk2.data.newapi

import java.util.TimeZone

data class UserWritePostTransactionRequestDto(
    private val sender_id: String,
    private val sender_ticket: String,
    private val timezone_id: String = TimeZone.getDefault().displayName,

)
