package com.dramelor.ziktalk2.data

/**
 * \brief Typing push data
 */
data class TypingPushData (
    private val action: String? = "t",
    val r: String? = null,
    val i: String? = null,
    val l: Int? = 0
)
