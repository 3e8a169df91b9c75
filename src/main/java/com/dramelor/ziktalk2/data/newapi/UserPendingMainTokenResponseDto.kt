/*
 * Pending token transfer reply with a transaction hash and URL plus nullable status fields.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserPendingMainTokenResponseDto(

    val txHash: String?,
    val transaction_url: String?,
    val result: Boolean?,
    val err_code: Int?,
    val err_msg: String?

)
