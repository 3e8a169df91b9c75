/*
 * Carries ids, a ticket, an audio flag and learn language to start a call.
 */
package com.dramelor.ziktalk2.data

data class StartCallPacket(
    private var id:String?=null,
    private var ticket:String?=null,
    private var otherId:String?=null,
    private var audio:Boolean=false,
    private var lessonId:String?=null,
    private var learnLang:String?=null
)
