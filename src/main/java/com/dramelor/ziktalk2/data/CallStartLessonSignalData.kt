/*
 * Signal payload naming a lesson and its entry URL, both optional.
 */
package com.dramelor.ziktalk2.data

data class CallStartLessonSignalData(
    var lessonId: String? = null,
    var lessonEntryUrl: String? = null
){
}
