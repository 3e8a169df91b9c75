/*
 * Lists the spoken-language choices of a people filter, each with a numeric code and an optional
 * language tag, and maps codes back to entries.
 */
package com.dramelor.ziktalk2.enums

enum class PeopleFilterSpeaks(val code: Int, val langCode: String?) {
    ALL(0, null),
    ENGLISH(1, "en"),
    KOREAN(2, "ko"),
    VIETNAMESE(3, "vi"),
    FRENCH(4, "fr"),

    CHINESE(5, "zh"),
    ARABIC(6, "ar"),
    SPANISH(7, "es"),
    QUANTITY(8, null);

    companion object {
        /**
         * Scans all entries in order and returns the first with a matching code, or null for a
         * code that no entry has, such as 9 or -1.
         */
        fun fromCode(code: Int): PeopleFilterSpeaks? {
            for (speak in PeopleFilterSpeaks.values()) {
                if (speak.code == code) {
                    return speak
                }
            }
            return null
        }
    }
}
