/*
 * Mutable holder of an id and pin, both null by default.
 */
package com.dramelor.ziktalk2.data

data class GetTutors3ChangesPacket(
    var id: String? = null,
    var pin: String? = null
)
