/*
 * Holds the feed's paging state: the request packet, plus a flag for more pages and a flag for a
 * request in flight.
 */
package com.dramelor.ziktalk2.ui.feed.list

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.data.GetPostsPacket

class FeedListViewRequestPack {
    val packet = GetPostsPacket()
    var isHasMore = true
    var isLoading = false

    fun resetPacket() {
        packet.id = G.userId
        packet.ticket = G.ticket
        packet.count = 7
        // A null pin asks for the first page of 7 posts; for guests, or when no profile is set,
        // the language fields keep their earlier values.
        packet.pin = null
        isHasMore = true
        if (!G.isGuest()) {
            val user = G.userProfile ?: return
            packet.nativeLang = user.mLearnLangCodes!![0]
            packet.learnLang = user.getNativeLanguageCode()
        }
    }
}
