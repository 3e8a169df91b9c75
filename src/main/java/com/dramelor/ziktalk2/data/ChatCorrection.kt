/*
 * Chat payload holding corrections as untyped items, with a type and a private key.
 */
package com.dramelor.ziktalk2.data

data class ChatCorrection(var t: Int = 0, // type
                          var c: List<Any> = emptyList(), // corrections
                          private val k: String? = null)
