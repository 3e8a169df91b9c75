/*
 * Wraps a single nullable string, kept private, in a data class.
 */
package com.dramelor.ziktalk2.data

data class StringPacket(private var value:String?)
