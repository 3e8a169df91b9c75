/*
 * Holds a wire-transfer order reply: payee bank details, item, integer price, a due time kept both
 * as a Date and as a Long, and a numeric error code.
 */
package com.dramelor.ziktalk2.data.response

import java.util.Date

import org.apache.commons.lang3.builder.ToStringBuilder

class OrderWireTransferResponse {
    @JvmField var bank: String? = null
    @JvmField var bankAccountNumber: String? = null
    @JvmField var accountHolderName: String? = null
    @JvmField var item: String? = null
    @JvmField var price: Int = 0
    @JvmField var dueDate: Date? = null
    @JvmField var dueUnixMillis: Long = 0L
    @JvmField var error: Int = 0

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
