/*
 * Mutable holder of nullable text fields plus integer flags, which default to zero.
 */
package com.dramelor.ziktalk2.data

data class GetTutors3Packet(
    var id: String? = null,
    var ticket: String? = null,
    var learnLang: String? = null,
    var nativeLang: String? = null,
    var flags: Int = 0
)
