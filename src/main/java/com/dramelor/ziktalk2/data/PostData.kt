/*
 * Holds one post as public fields that the parcel wrapper reads and writes directly, plus
 * transient fields that Java serialization skips and the wrapper never parcels. parse splits the
 * comma-separated langs and learnLangs strings into parallel code and level lists, and the parsed
 * flag makes it run only once. The four language lists stay null until parse has been called and
 * the matching source string is non-null.
 */
package com.dramelor.ziktalk2.data

import com.dramelor.ziktalk2.ui.record.VideoRecordPlayer
import com.dramelor.ziktalk2.ui.reusable.ReflectionUtil
import java.io.Serializable

class PostData : Serializable {
    @JvmField var numAudios: Int = 0
    @JvmField var fname: String? = null
    @JvmField var images: Array<String>? = null
    @JvmField var comments: Array<CommentData2?>? = null
    @JvmField var learnLangs: String? = null
    @JvmField var color = 0
    @JvmField var flags: Long = 0
    @JvmField var numImages: Int = 0
    @JvmField var type: Int = 0
    @JvmField var align = 0
    @JvmField var unixSeconds: Long = 0
    @JvmField var numComments: Int = 0
    @JvmField var lengths: IntArray? = null
    @JvmField var name: String? = null
    @JvmField var audios: Array<String>? = null
    @JvmField var langs: String? = null
    @JvmField var fontSize: Int = 0
    @JvmField var id: String? = null
    @JvmField var text: String? = null
    @JvmField var profileImg: String? = null
    @JvmField var ratios: DoubleArray? = null
    @JvmField var writerId: String? = null
    @JvmField var likes: Int = 0

    /**
     * Filled only by parse, in step with learnLangLevels, so that index i of both lists describes
     * the same language.
     */
    @Transient
    var learnLangCodes: ArrayList<String>? = null

    @Transient
    var learnLangLevels: ArrayList<Int>? = null

    @Transient
    var languageCodes: ArrayList<String>? = null

    @Transient
    var languageLevels: ArrayList<Int>? = null

    @Transient
    var parsed: Boolean = false

    @Transient
    var mTranslationText: String = ""

    @Transient
    var mFlagTranslating: Boolean = false

    @Transient
    var mRecordPlayer: VideoRecordPlayer? = null

    fun importFrom(postData: PostData) {
        ReflectionUtil.copyFields(this, postData)
    }

    fun parse(): PostData {
        // Once parsed is true, later changes to langs or learnLangs are ignored until parsed is
        // set back to false.
        if (parsed) return this

        if (langs != null) {
            languageCodes = ArrayList<String>()
            languageLevels = ArrayList<Int>()

            // Entries are code/level pairs separated by commas: "en/3,ko/5" gives codes [en, ko]
            // and levels [3, 5]. In langs, every entry needs a numeric level after the slash.
            val langArray = langs!!.split(",".toRegex()).toTypedArray()
            for (langData in langArray) {
                val langItems = langData.split("/".toRegex()).toTypedArray()
                languageCodes!!.add(langItems[0])
                languageLevels!!.add(langItems[1].toInt())
            }
        }

        if (learnLangs != null) {
            learnLangCodes = ArrayList<String>()
            learnLangLevels = ArrayList<Int>()

            val langArray = learnLangs!!.split(",".toRegex()).toTypedArray()
            for (langData in langArray) {
                val langItems = langData.split("/".toRegex()).toTypedArray()
                learnLangCodes!!.add(langItems[0])
                // A missing level defaults to 3, so "en,ja/2" gives codes [en, ja] and levels [3,
                // 2].
                learnLangLevels!!.add(if (langItems.size > 1) langItems[1].toInt() else 3)
            }
        }

        parsed = true
        return this
    }
}
