/*
 * Holds an error code and a flag, both private and defaulting to 0 and false.
 */
package com.dramelor.ziktalk2.data.response

data class LaunchResponse(
    private val error: Int = 0,
    private val frl: Boolean = false,
)
