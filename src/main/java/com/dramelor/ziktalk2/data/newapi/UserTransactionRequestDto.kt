/*
 * Request naming sender, sender ticket, receiver and reward_type; phone_type defaults to "AN", and
 * udid defaults to null but can be set after construction.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserTransactionRequestDto(
    private val sender_id: String?,
    private val sender_ticket: String?,
    private val receiver_id: String?,
    val reward_type: Int?,
    private val timezone_id: String?,
    private val phone_type: String="AN",
    var udid : String? = null
)
