/*
 * Holds a user profile summary whose language fields arrive as comma-separated strings; parse()
 * splits them into parallel code and level lists. The parsed flag makes repeat calls return at
 * once, and the list properties stay null until parse runs, or when the source string is null.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

class SimpleUserProfileData {
    var name: String? = null
        private set
    @JvmField
    var id: String? = null
    var stsMsg: String? = null
        private set
    var fname: String? = null
        private set
    // comma-separated "code/level" entries
    private var langs
            : String? = null
    @Transient
    var languageCodes: ArrayList<String>? = null
        private set
    @Transient
    var languageLevels: ArrayList<Int>? = null
        private set
    // comma-separated "code" or "code/level" entries
    private var learnLangs
            : String? = null
    @Transient
    var learnLangCodes: ArrayList<String>? = null
        private set
    @Transient
    private var learnLangLevels: ArrayList<Int>? = null
    var img
            : String? = null
        private set
    @Transient
    private var parsed = false

    /**
     * Returns this for chaining; e.g. langs "en/4,fr/2" gives codes [en, fr] and levels [4, 2].
     */
    fun parse(): SimpleUserProfileData {
        if (parsed) return this
        if (langs != null) {
            languageCodes = ArrayList<String>()
            languageLevels = ArrayList<Int>()
            for (pair in langs!!.split(",".toRegex()).toTypedArray()) {
                val x = pair.split("/".toRegex()).toTypedArray()
                languageCodes!!.add(x[0])
                // An entry lacking a slash or a numeric level throws, leaving parsed false and the
                // lists partly filled.
                languageLevels!!.add(x[1].toInt())
            }
        }
        if (learnLangs != null) {
            learnLangCodes = ArrayList<String>()
            learnLangLevels = ArrayList<Int>()
            for (pair in learnLangs!!.split(",".toRegex()).toTypedArray()) {
                val x = pair.split("/".toRegex()).toTypedArray()
                learnLangCodes!!.add(x[0])
                // Learn entries may omit the level: "de" gives code de with level 3.
                learnLangLevels!!.add(if (x.size > 1) x[1].toInt() else 3)
            }
        }
        parsed = true
        return this
    }

    override fun toString(): String = ToStringBuilder.reflectionToString(this)
}
