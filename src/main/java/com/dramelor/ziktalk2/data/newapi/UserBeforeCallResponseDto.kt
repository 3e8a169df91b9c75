/*
 * Pre-call reply holding a nullable result flag, an error code and an error message.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserBeforeCallResponseDto (
    val result:Boolean?,
    val err_code:Int?,
    val err_msg:String?
)
