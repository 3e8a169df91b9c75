/*
 * Holds what is needed to set up a call: the other party, session credentials, caller role, time
 * limit, media type and lesson details.
 */
package com.dramelor.ziktalk2.data

data class CallArgs(
    val other: ProfileINFTPData? = null,
    val apiKey: String? = null,
    val sessionId: String? = null,
    val tokSessionId: String? = null,
    val token: String? = null,
    val isCaller: Boolean = false,
    var maxCallSeconds: Int = 0,
    var isAudioCall: Boolean = false,
    val roomId: String? = null,
    val lessonId: String? = null,
    private val lessonSessionId: String? = null,
    val lessonEntry: String? = null,
    val learnLang: String? = null,
)
