/*
 * A nullable list of history entries with a count, result flag and msg.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserTransactionHistoryResponseDto(
    val list: List<UserTransactionHistoryData>?,
    val count: Int?,
    private val result: Boolean?,
    private val msg: String?,
)
