package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.CallRecord

/**
 * 통화 기록 응답
 * [error, records]
 */
data class CallRecordsResponse(
    val error: Int = 0,
    val records: List<CallRecord> = listOf()
)
