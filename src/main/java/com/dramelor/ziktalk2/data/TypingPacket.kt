/*
 * Immutable typing packet with nullable i, r and t and a private Int l.
 */
package com.dramelor.ziktalk2.data

data class TypingPacket(val i: String?, private val l: Int, val r: String?, val t: List<String>?)
