/*
 * Wraps a single Long value, defaulting to 0, with a private error code.
 */
package com.dramelor.ziktalk2.data.response

import org.apache.commons.lang3.builder.ToStringBuilder

data class LongResponse(
    private val error: Int = 0,
    val value: Long = 0,
) {
    /**
     * Reflection includes the private error field in the text.
     */
    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
