/*
 * Carries only a nullable result flag from a response.
 */
package com.dramelor.ziktalk2.data.newapi

data class SimpleResponseDto(
    val result:Boolean?
)
