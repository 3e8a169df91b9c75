/*
 * Pairs an error code with an optional string value, with value equality over both fields and a
 * reflective toString.
 */
package com.dramelor.ziktalk2.data.response

import org.apache.commons.lang3.builder.ToStringBuilder

class StringResponse(
        val error: Int = 0,
        val value: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringResponse) return false
        return error == other.error && value == other.value
    }

    override fun hashCode(): Int {
        var result = error
        // For error 2 and a null value the hash is 31*2+0 = 62.
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
