/*
 * Immutable generic holder of a private id and a public value, compared by data-class equality.
 */
package com.dramelor.ziktalk2.data

data class IdCustomPacket<T>(
    private val id: String,
    val value: T
)
