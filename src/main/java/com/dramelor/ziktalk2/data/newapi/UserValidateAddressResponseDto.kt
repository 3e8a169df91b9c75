/*
 * Only result can be read from other code; err_code and err_msg stay private.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserValidateAddressResponseDto(
    val result: Boolean?,
    private val err_code: Int?,
    private val err_msg: String?
)
