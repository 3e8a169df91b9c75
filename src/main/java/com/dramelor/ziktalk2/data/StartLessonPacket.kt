/*
 * Carries ids, ticket, call and old lesson session ids, learn languages and flags, all private.
 */
package com.dramelor.ziktalk2.data

data class StartLessonPacket(
    private var id:String?=null,
    private var ticket:String?=null,
    private var callSessionId:String?=null,
    private var lessonId:String?=null,
    private var oldLessonSessionId:String?=null,
    private var learnLangs:String?=null,
    private var flags:Int=0
)
