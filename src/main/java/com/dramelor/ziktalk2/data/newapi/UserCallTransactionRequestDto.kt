/*
 * Call transaction request body, in which phone_type is the only non-nullable field and udid the
 * only mutable one.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserCallTransactionRequestDto (


    val sender_id: String?,
    val sender_ticket: String?,
    val receiver_id:String?,
    val timezone_id: String?,
    val end_dt: String?,
    val duration_second: Int?,
    val reward_type: Int?,
    val phone_type: String,
    var udid: String?

)
