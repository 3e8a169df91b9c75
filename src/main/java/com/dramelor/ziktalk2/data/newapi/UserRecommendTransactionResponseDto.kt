/*
 * Result flag and error fields; only err_code can be read from other code.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserRecommendTransactionResponseDto(
    private val result: Boolean?,
    val err_code: Int?,
    private val err_msg: String?
)
