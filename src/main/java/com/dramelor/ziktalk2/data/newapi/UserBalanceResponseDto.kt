/*
 * Balance reply in which balance, result and err_code are non-nullable, unlike the sibling
 * replies.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserBalanceResponseDto(
    val balance:Double,
    val result:Boolean,
    val err_code:Int,
    val err_msg:String?

)
