/*
 * Signal payload pairing a name with an on or off state, false by default.
 */
package com.dramelor.ziktalk2.data

data class CalliOSAVTurnSignalData(
    var name: String? = null,
    var state: Boolean = false
)
