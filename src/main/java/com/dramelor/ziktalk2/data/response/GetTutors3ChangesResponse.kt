/*
 * Carries lists of ids and byte statuses with an error code, 0 meaning none.
 */
package com.dramelor.ziktalk2.data.response

data class GetTutors3ChangesResponse(
    val error: Int = 0,  // 0=오류없음
    val pin: String? = null,
    val ids: List<String> = emptyList(),
    val statuses: List<Byte> = emptyList(),
)
