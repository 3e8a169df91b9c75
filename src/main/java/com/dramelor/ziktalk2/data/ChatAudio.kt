/*
 * Chat payload for an audio message with text, audio string and length. The private type and key
 * still count in equals, hashCode, copy and toString.
 */
package com.dramelor.ziktalk2.data

data class ChatAudio(private val t: Int = 0,       // type
                     val m: String? = null,        // message
                     val audio: String? = null,
                     val l: Int = 0,               // length
                     private val k: String? = null) // key
