/*
 * Base response with an error code, printed reflectively including subclass fields.
 */
package com.dramelor.ziktalk2.data.response

import org.apache.commons.lang3.builder.ToStringBuilder

open class ResponseBase {
    val error: Int = 0

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
