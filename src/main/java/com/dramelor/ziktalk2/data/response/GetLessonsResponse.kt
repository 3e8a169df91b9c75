package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.LessonData
import org.apache.commons.lang3.builder.ToStringBuilder

/**
 * 수업 목록 응답
 * values(lesson list), more(읽을 항목 더 있는가), pin(읽기 위한 시작 idx)
 */
data class GetLessonsResponse(
    val values: List<LessonData> = listOf(),
    val pin: String? = null, // 다음 읽기를 위한 index
    val more: Boolean = false, // 더 읽을 페이지가 있다.
    val error: Int = 0,
    val errMsg: String? = null
) {
    /**
     * Reflective dump replaces the data-class toString, so log output shows values, pin, more and
     * error together.
     */
    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
