/*
 * Holds a user's profile as mostly nullable fields, many with private setters, along with derived
 * views that parse() builds from the raw data. parse() turns workingHoursUtc, langs, learnLangs
 * and timeZoneOffset into sorted working-hour Date pairs, index-aligned language code and level
 * lists, and a TimeZone. It caches that work behind mParsed. The language queries read the lists
 * parse() fills, so parse() must run first with langs set. The flag helpers test bits of flags
 * through Utils.hasFlags.
 */
package com.dramelor.ziktalk2.data

import androidx.core.util.Pair
import com.dramelor.ziktalk2.andre.GlobalUtils
import com.dramelor.ziktalk2.andre.Utils
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.builder.ToStringBuilder
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * User profile data object with useful methods
 */
class UserProfileData {
    var type: Int = 0
        private set
    @JvmField
    var id: String? = null
    var acceptVideoCalls: Boolean? = null
    @JvmField
    var email: String? = null
    @JvmField
    var online: Byte? = null
    /**
     * Bit set read by the flag helpers below.
     */
    var flags: Long = 0
        set(value) {
            field = value
        }
    // region Flag related
    fun flagImFollowing(): Boolean { return Utils.hasFlags(flags, 1L) }
    fun flagUserIsFollowingMe(): Boolean { return Utils.hasFlags(flags, 2L) }
    fun flagDeregistered(): Boolean { return Utils.hasFlags(flags, 128L) }
    fun flagDeactivated(): Boolean { return Utils.hasFlags(flags, 8192L) }
    fun flagBlacked(): Boolean { return Utils.hasFlags(flags, 16384L) }
    //endregion

    var numFollowers: Int = 0
        set(value) {
            field = value
        }

    var mainImg: String? = null

    var profileImg: String? = null
    var profileImgOrig: String? = null
        private set
    var name: String? = null
        private set
    var foreignName: String? = null
        private set
    var intro: String? = null
        private set
    var stsMsg: String? = null
        private set
    var city: String? = null
        get() = field
        private set
    var country: String? = null
        get() = field
        private set
    var langs: String? = null // In format: Ex: eng/5,kor/3,jap/4
        private set
    /**
     * Same code/level list shape as langs, but the level may be left off, in which case parse()
     * assumes 3.
     */
    var learnLangs: String? = null
        private set
    var gender: Int? = null
        private set

    var minuteRateOrig: Double? = null
        private set

    var phone: String? = null
        get() = field
        private set

    var birthday: String? = null
        get() = field
        private set
    var job: String? = null
        private set
    var balance: Double? = null
        get() = field
        private set

    @JvmField
    var rating: Double? = null
    @JvmField
    var numRatings: Int? = null

    var outCallMinutes: Int = 0
        private set
    var inCallMinutes: Int? = null
        get() = field
        private set
    var outCalls: Int = 0
        private set
    var inCalls: Int? = null
        get() = field
        private set
    var numFollowings: Int = 0
        private set(value) {
            field = value
        }

    var reviews : Array<ReviewData>? = null
        private set
    var numReviews: Int? = null
        get() = field
        private set
    var verificationTitles: List<String>? = null
        get() = field
        private set
    var verificationVerified: List<Int>? = null
        get() = field
        private set

    var followerImgs: Array<String>? = null
        get() = field
        private set
    var followingImgs: Array<String>? = null
        get() = field
        private set

    var tags: Array<String>? = null
        get() = field
        private set

    var youtubeVideo: String? = null
        get() = field
        private set


    var receiveOnlinePush: Int? = null
        get() = field
    var payoutMethod: String? = null
        get() = field
        set(value) {
            field = value
        }
    var paypal: String? = null
        get() = field
        set(value) {
            field = value
        }
    var bank: String? = null
        get() = field
        set(value) {
            field = value
        }
    var bankNumber: String? = null
        get() = field
        set(value) {
            field = value
        }
    var bankHolderName: String? = null
        get() = field
        set(value) {
            field = value
        }
    var bitcoin: String? = null
        get() = field
        set(value) {
            field = value
        }
    var eth: String? = null
        get() = field
        set(value) {
            field = value
        }
    var eos: String? = null
        get() = field
        set(value) {
            field = value
        }
    var registerType: String? = null
        get() = field
        private set
    var denyPrivateCalls: Int? = null
        get() = field
        set(private_yn) {
            field = private_yn
        }

    // Accepted but not stored
    fun setVideoReceived(enabled: Boolean?) {
    }

    // region Parse part

    private var workingHoursUtc: String? = null

    /**
     * Passed to TimeZone.getAvailableIDs and setRawOffset, so it is read as milliseconds; null
     * leaves mTimeZone unset.
     */
    private var timeZoneOffset: Int? = null

    /**
     * Set at the end of parse(); once true, parse() returns at once, so later changes to the raw
     * fields are not re-parsed.
     */
    @Transient
    private var mParsed: Boolean = false

    /**
     * Walks the index-aligned level and code lists and joins codes whose level reaches the
     * threshold: langs "eng/5,kor/3,jap/4" with 4 gives "eng,jap". No match gives an empty string,
     * and the lists must be non-null or the !! throws.
     */
    fun getLangsEqualOrOver(requiredLanguageLevel: Int): String {
        val list = ArrayList<String>()
        val len = mLanguageLevels!!.size
        for (i in 0 until len) {
            if (mLanguageLevels!!.get(i) >= requiredLanguageLevel) {
                list.add(mLanguageCodes!!.get(i))
            }
        }
        return StringUtils.join(list.toTypedArray(), ',')
    }

    /**
     * Returns the code of the first language at level 5, so "kor/3,eng/5" gives "eng"; null when
     * none reaches 5, with the same non-null precondition as getLangsEqualOrOver.
     */
    fun getNativeLanguageCode(): String? {
        val len = mLanguageLevels!!.size
        for (i in 0 until len) {
            if (mLanguageLevels!!.get(i) == 5) {
                return mLanguageCodes!![i]
            }
        }
        return null
    }

    /**
     * After parse() this is never null, only empty, when workingHoursUtc is missing or has no
     * valid entries.
     */
    @Transient
    var mWorkingHours: MutableList<Pair<Date, Date>>? = null
        get() = field
        private set

    @Transient
    var mTimeZone: TimeZone? = null
        private set


    /**
     * Entry i here and entry i of mLanguageLevels come from the same langs item; both stay null
     * until parse() runs with langs set.
     */
    @Transient
    var mLanguageCodes: MutableList<String>? = null
        private set
    @Transient
    var mLanguageLevels: MutableList<Int>? = null
    private set

    @Transient
    var mLearnLangCodes: MutableList<String>? = null
        private set
    @Transient
    private var mLearnLangLevels: MutableList<Int>? = null

    /**
     * Builds the transient views from the raw fields and returns this for chaining.
     */
    fun parse(): UserProfileData {
        if (mParsed) return this

        val defTimeZone = TimeZone.getDefault()
        // Null is treated as empty: splitting "" yields one empty entry, which fails the two-part
        // check and leaves an empty list.
        if (workingHoursUtc == null) workingHoursUtc = ""
        val wh = workingHoursUtc!!.split(",".toRegex()).toTypedArray()
        mWorkingHours = ArrayList()
        for (i in wh.indices) {
            val h = wh[i].split("-".toRegex()).toTypedArray()
            // Each entry must be "start-end" in epoch milliseconds; other shapes are skipped,
            // including a negative number, whose sign adds a third part. A non-numeric part throws
            // NumberFormatException.
            if (h.size != 2) continue
            val startCal = GregorianCalendar(defTimeZone)
            // The calendar only wraps the millis; getTime returns that same instant.
            startCal.setTimeInMillis(h[0].toLong())
            val endCal = GregorianCalendar(defTimeZone)
            endCal.setTimeInMillis(h[1].toLong())
            mWorkingHours!!.add(Pair(startCal.getTime(), endCal.getTime()))
        }

        // Order by day of week, then by hour of day
        mWorkingHours?.sortWith(Comparator<Pair<Date, Date>> { p1, p2 ->
            val s1 = (7 + GlobalUtils.getDayOfWeek(p1.first) - 1) % 7
            // Start weekdays are shifted by (7 + d - 1) % 7, so a day value of 1 maps to 0 and 7
            // maps to 6 before comparing.
            val s2 = (7 + GlobalUtils.getDayOfWeek(p2.first) - 1) % 7
            // On the same shifted day the order falls back to start hour; end times never affect
            // the order.
            if (s1 == s2) {
                GlobalUtils.getHourOfDay(p1.first) - GlobalUtils.getHourOfDay(p2.first)
            } else s1 - s2
        })

        // A null langs leaves both language lists null, which makes the two language queries
        // throw.
        if (langs != null) {
            mLanguageCodes = ArrayList()
            mLanguageLevels = ArrayList()
            val splitted = langs!!.split(",".toRegex()).toTypedArray()
            for (aSplitted in splitted) {
                // An item without "/" throws ArrayIndexOutOfBoundsException, and a non-numeric
                // level throws NumberFormatException; earlier items stay added.
                val single = aSplitted.split("/".toRegex()).toTypedArray()
                mLanguageCodes!!.add(single[0])
                mLanguageLevels!!.add(Integer.parseInt(single[1]))
            }
        }

        if (learnLangs != null) {
            mLearnLangCodes = ArrayList()
            mLearnLangLevels = ArrayList()
            val learnSplitted = learnLangs!!.split(",".toRegex()).toTypedArray()
            for (aLearnSplitted in learnSplitted) {
                val lang = aLearnSplitted.split("/".toRegex()).toTypedArray()
                mLearnLangCodes!!.add(lang[0])
                // A missing level defaults to 3, so "fra,deu/2" gives levels [3, 2].
                mLearnLangLevels!!.add(if (lang.size > 1) Integer.parseInt(lang[1]) else 3)
            }
        }

        val offset = timeZoneOffset
        if (offset != null) {
            // The first available ID for this raw offset whose name contains "GMT" is used.
            val tzs = TimeZone.getAvailableIDs(offset)
            for (s in tzs) {
                if (s!!.contains("GMT")) {
                    mTimeZone = TimeZone.getTimeZone(s)
                    break
                }
            }
            // With no GMT-named match, this falls back to the default zone with its raw offset
            // replaced by the given value.
            if (mTimeZone == null) {
                mTimeZone = TimeZone.getDefault()
                mTimeZone?.setRawOffset(offset)
            }
        }

        // Reached only when no step threw, so a failed parse is retried on the next call, which
        // replaces any partly filled lists.
        mParsed = true
        return this
    }
    //endregion

    override fun toString(): String {
        // Lists the object's fields by reflection; by default transient ones, such as the parsed
        // views and mParsed, are left out.
        return ToStringBuilder.reflectionToString(this)
    }
}
