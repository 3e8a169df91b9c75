/*
 * Carries a post's text, style numbers, media counts, ids and ticket; every field has a default,
 * allowing no-argument construction.
 */
package com.dramelor.ziktalk2.data

data class PostPacket(var id:String? = null, var ticket:String? = null, var text:String? = null,
                      var numImages:Int? = 0, var numAudios:Int? = 0,
                      var align:Int? = 0, var color:Int? = 0,
                      var size:Int? = 0, var postId:String? = null,
                      var flags: Int? = 0)
