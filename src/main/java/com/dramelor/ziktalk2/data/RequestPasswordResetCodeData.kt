/*
 * Immutable pair of an id string and an integer mode.
 */
package com.dramelor.ziktalk2.data

data class RequestPasswordResetCodeData(
        val id: String,
        val mode : Int
)
