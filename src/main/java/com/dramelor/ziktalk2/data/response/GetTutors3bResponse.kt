/*
 * Carries ids and user profiles with an error code; every field defaults, so an empty instance is
 * valid.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.UserProfileData

data class GetTutors3bResponse(
    val error: Int = 0,  // 0=오류없음
    val pin: String? = null,
    val ids: List<String> = emptyList(),
    val profiles: List<UserProfileData> = emptyList(),
)
