/*
 * Version-check reply holding update flags, an error code and an error message, all nullable.
 */
package com.dramelor.ziktalk2.data.newapi

data class CheckAppVersionDto(

    val forceUpdate:Boolean?,
    val result:Boolean?,

    val err_code:Int?,
    val err_msg:String?

)
