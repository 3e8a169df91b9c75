/*
 * Post-login reply holding a nullable result flag, an error code and an error message.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserAfterLoginResponseDto(


    val result:Boolean?,
    val err_code:Int?,
    val err_msg:String?
)
