/*
 * Chat payload for an image message: text, image and thumbnail strings, and pixel size. The
 * private type and key are not readable from outside, but they still count in equals, hashCode,
 * copy and toString.
 */
package com.dramelor.ziktalk2.data

data class ChatImage(private val t: Int = 0,        // type
                     val m: String? = null,         // message
                     val img: String? = null,
                     val thumb: String? = null,
                     val w: Int = 0,                // width
                     val h: Int = 0,                // height
                     private val k: String? = null) // key
