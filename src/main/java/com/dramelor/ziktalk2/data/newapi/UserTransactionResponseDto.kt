/*
 * Result flag, error code and message, all nullable and publicly readable.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserTransactionResponseDto(
    val result: Boolean?,
    val err_code: Int?,
    val err_msg: String?
)
