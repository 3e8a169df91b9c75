/*
 * Lists the four bottom tabs with the integer codes used to persist and report the selected tab.
 */
package com.dramelor.ziktalk2.ui.home.tabs

enum class ZikTabType(private val code: Int) {
    FEED(0), PEOPLE(1), CHAT(2), WALLET(3);

    fun getCode(): Int {
        return code
    }

    companion object {
        @JvmStatic
        fun fromCode(code: Int): ZikTabType {
            // Any code outside 1 to 3, such as 7 or -1, falls back to FEED, so a stale stored
            // value still yields a valid tab.
            return when (code) {
                1 -> PEOPLE
                2 -> CHAT
                3 -> WALLET
                else -> FEED
            }
        }
    }
}
