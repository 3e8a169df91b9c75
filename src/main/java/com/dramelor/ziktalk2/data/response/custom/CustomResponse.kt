/*
 * Generic reply pairing a nullable error code, default 0, with a nullable T value.
 */
package com.dramelor.ziktalk2.data.response.custom

data class CustomResponse<T> (
    val error: Int? = 0,
    val value:T? = null
)
