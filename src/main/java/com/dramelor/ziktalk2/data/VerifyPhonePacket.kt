/*
 * Pairs a phone number with a verification code, both nullable.
 */
package com.dramelor.ziktalk2.data

data class VerifyPhonePacket(
    private val phone: String? = null,
    private val code: String? = null
) {

}
