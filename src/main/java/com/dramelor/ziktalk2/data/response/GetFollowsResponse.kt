/*
 * Holds follow results: an id list, a profile list, follow and pin strings, and an error code.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.SimpleUserProfileData

data class GetFollowsResponse(
    val error: Int = 0,
    val ids: List<String> = listOf(),
    val follow: String? = null,
    val pin: String? = null,
    val profiles: List<SimpleUserProfileData> = listOf()
)
