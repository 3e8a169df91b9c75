package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.BasicProfileData

/**
 * 차단 목록 응답
 * profiles(profile list), more(읽을 항목 더 있는가), start(시작 idx)
 */
data class GetBlocksResponse(
    val error: Int = 0,
    val start: Int = 0,
    val profiles: List<BasicProfileData>? = listOf(),
    val more: Boolean = false
)
