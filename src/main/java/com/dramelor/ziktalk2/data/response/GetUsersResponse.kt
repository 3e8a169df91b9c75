/*
 * Returns user profiles and ids with an error code; max is private, so only equality and the
 * generated text use it.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.UserProfileData

data class GetUsersResponse(
    val error: Int = 0,  // 0=오류없음
    val pin: String? = null,
    val profiles: List<UserProfileData> = emptyList(),
    private val max: Int = 0,
    val ids: List<String> = emptyList(),
)
