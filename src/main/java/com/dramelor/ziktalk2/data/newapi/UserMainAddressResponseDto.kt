/*
 * Address reply with swap and wallet addresses, a base64 image string and nullable status fields.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserMainAddressResponseDto(

    val swap_address:String?,
    val swap_address_base64_image:String?,
    val wallet_address:String?,
    val result:Boolean?,
    val err_code:Int?,
    val err_msg:String?

)
