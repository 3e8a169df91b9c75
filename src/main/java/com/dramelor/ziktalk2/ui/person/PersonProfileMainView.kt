/*
 * Fills a scrolling person-profile panel from a UserProfileData and routes taps on its images,
 * follow lists and reviews to other screens. The constructor inflates the layout once. bindProfile
 * then writes every section from the given profile. It keeps the previous profile so it can skip
 * rebuilding the tag, language and working-hour lists when that data has not changed.
 * findCachedView memoizes findViewById lookups by id, and every other method looks up its widgets
 * through it. The intro text toggles between a short and a full form through the introExpanded
 * flag. onClick reads the last bound profile, so taps before the first bindProfile call do
 * nothing.
 */
package com.dramelor.ziktalk2.ui.person

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Pair
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.GlobalUtils
import com.dramelor.ziktalk2.andre.Helper
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.BasicProfileData
import com.dramelor.ziktalk2.data.ReviewData
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.ui.follow.FollowActivity
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import com.dramelor.ziktalk2.ui.reusable.ImagePinchActivity
import com.dramelor.ziktalk2.ui.review.ReviewActivity
import com.dramelor.ziktalk2.ui.user.UserDetailInfoView
import com.dramelor.ziktalk2.ui.widget.AutoDelayDestroyWebView
import com.dramelor.ziktalk2.utils.NameUtils
import com.dramelor.ziktalk2.utils.RArrays
import com.github.siyamed.shapeimageview.CircularImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import org.apache.commons.lang3.ArrayUtils
import org.apmem.tools.layouts.FlowLayout

/**
 * Acts as its own click listener. onViewAdded registers the tappable children, and onClick tells
 * them apart by comparing the clicked view with the cached instances.
 */
class PersonProfileMainView : LinearLayout, View.OnClickListener {
    /**
     * Holds the profile from the most recent bindProfile call. It stays null until the first bind,
     * and each onClick branch returns early while it is null.
     */
    private var userProfile: UserProfileData?= null

    constructor(context: Context) : super(context) {
        initViews()
    }

    private lateinit var userDetailInfoView: UserDetailInfoView

    /**
     * Once set, the embedded video is never reloaded by this view instance, even if a later bind
     * carries a different video id.
     */
    private var videoLoaded: Boolean = false

    /**
     * Created lazily on the first lookup. It maps a view id to the view found for it, so repeated
     * lookups of the same id skip the tree search.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Runs from the constructor before any profile is bound. The layout is inflated directly into
     * this LinearLayout, which is given full width and a height that wraps its content.
     */
    private fun initViews() {
        inflate(context, R.layout.view_person_profile_main, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        userDetailInfoView = findViewById(R.id.view_person_profile_main_view_detail_info)

        val profile: UserProfileData? = userProfile
        if (profile != null) {
            (findCachedView(R.id.uiRemoteTime) as TextView).postDelayed({
                val localTimeTextView: TextView = findCachedView(R.id.uiRemoteTime) as TextView
                showLocalTime(localTimeTextView, profile.mTimeZone)
            }, 10000)
        }
    }

    /**
     * Does nothing if the view is already destroyed or detached, so a late status update cannot
     * touch a view that is no longer shown.
     */
    private fun updateOnlineStatus(online: Byte?) {
        if (Utils.isDestroyedOrDetached(this)) {
            return
        }
        (findCachedView(R.id.uiProfileImage) as CommonProfileImageView).
        setOnlineStatusMarkImageBy(online)
    }

    /**
     * fullIntro is the complete intro text. shortIntro is its first 150 characters plus "..." and
     * is set only when bindProfile decides the intro is long enough to fold.
     */
    private var fullIntro: String = ""
    private var shortIntro: String= ""
    private var introExpanded: Boolean = false

    /**
     * When introExpanded is true, the short text is shown and the toggle reads "see all". When it
     * is false, the full text is shown and the toggle reads "fold". The toggle's click handler
     * flips the flag and calls this again.
     */
    private fun applyIntroText() {
        if (introExpanded) {
            (findCachedView(R.id.uiIntroMessage) as TextView).text = shortIntro
            (findCachedView(R.id.uiIntroSeeMode) as TextView).text =
                G.context.getString(R.string.see_all)
        } else {
            (findCachedView(R.id.uiIntroMessage) as TextView).text = fullIntro
            (findCachedView(R.id.uiIntroSeeMode) as TextView).text =
                G.context.getString(R.string.fold)
        }
    }

    /**
     * Returns the view for an id, searching the tree only on a cache miss. A null result is also
     * stored, but because null counts as a miss, the next call for that id searches again.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // The double-bang is sound here because the map was created just above if it was missing.
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }

    /**
     * Shows the current day and time in the given zone, for example "(weekday) 3:05 PM" after the
     * localized label. A null zone leaves the text unchanged.
     */
    @SuppressLint("SetTextI18n")
    fun showLocalTime(uiLocalTimeText: TextView, zone: TimeZone?) {
        if (zone == null) {
            return
        }

        val calendar: Calendar = Calendar.getInstance(zone)

        val text: String = G.context.getString(R.string.local_time)
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives a 0-based
        // index, so Monday (2) becomes index 1 into RArrays.weekdays.
        val dayOfWeekIndex: Int = calendar.get(Calendar.DAY_OF_WEEK) - 1
        val weekday: String = RArrays.weekdays[dayOfWeekIndex]
        uiLocalTimeText.text = text +
                ": (" + weekday + ") " +
                Helper.formatTwelveHourShort(
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)
                )
    }

    /**
     * Writes all sections from the profile, in order: images, name, detail info, status, tags,
     * intro, languages, learning languages, calls, location, followings and followers, rating,
     * verifications, working hours, latest review and video. Each optional section is hidden when
     * its data is empty. Tags, languages and working hours are rebuilt only on the first bind or
     * when they differ from the previous profile.
     */
    @SuppressLint("SetTextI18n", "SetJavaScriptEnabled")
    fun bindProfile(userProfileData: UserProfileData) {
        ZLog.d("PersonProfileMainView", "updateUI : " + userProfileData.id)
        // Captured before userProfile is overwritten, so the change checks further down compare
        // against the profile shown before this call.
        val prevUserProfile: UserProfileData? = this.userProfile

        this.userProfile = userProfileData
        val profile: UserProfileData = userProfileData
        val type: Int = userProfileData.type
        // Controls both the profile rating block and the star bar on the latest review.
        val showRating: Boolean = G.isUserType(type, 5)
        val online: Byte? = profile.online
        val numReviews: Int? = profile.numReviews

        val mainImg: String? = profile.mainImg
        var requestOptions: RequestOptions
        // The large main image uses mainImg when it is non-empty and falls back to profileImgOrig
        // otherwise. Both paths use the same light-gray placeholder.
        if (mainImg != null && mainImg.isNotEmpty()) {
            requestOptions = RequestOptions()
                .placeholder(R.color.lightGray)
            Glide.with(G.context).applyDefaultRequestOptions(requestOptions).load(mainImg).into(
                findCachedView(R.id.uiMainImage) as ImageView
            )
        } else {
            requestOptions = RequestOptions()
                .placeholder(R.color.lightGray)
            Glide.with(G.context).applyDefaultRequestOptions(requestOptions).load(profile.profileImgOrig).into(
                findCachedView(R.id.uiMainImage) as ImageView
            )
        }

        // The small round avatar always loads profileImg, with a generic person placeholder while
        // loading or when the URL is null.
        requestOptions = RequestOptions()
            .placeholder(R.drawable.nobody_64dp)
        Glide.with(G.context).applyDefaultRequestOptions(requestOptions).load(profile.profileImg).into(
            (findCachedView(R.id.uiProfileImage) as CommonProfileImageView).photo
        )
        updateOnlineStatus(online)

        NameUtils.setNameOnTextView(
            findCachedView(R.id.uiName) as TextView, profile.name!!,
            profile.foreignName
        )

        // Status text shows only when non-empty. Otherwise it is cleared and the row collapses, so
        // stale text from an earlier profile does not remain.
        userDetailInfoView.setProfileData(profile, showRating)
        (findCachedView(R.id.uiFollowState) as TextView).visibility = if (profile.flagUserIsFollowingMe())
            View.VISIBLE
        else
            View.GONE

        if (profile.stsMsg != null && profile.stsMsg!!.isNotEmpty()) {
            (findCachedView(R.id.uiStatusMessage) as TextView).text = profile.stsMsg
            (findCachedView(R.id.uiStatusMessage) as TextView).visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.uiStatusMessage) as TextView).text = ""
            (findCachedView(R.id.uiStatusMessage) as TextView).visibility = View.GONE
        }

        // Arrays.equals compares the two tag arrays element by element, so an identical tag list
        // keeps the existing chips and skips re-inflating them. Each tag becomes one inflated chip
        // inside the flow layout, which wraps chips onto new lines.
        if (prevUserProfile == null || !Arrays.equals(prevUserProfile.tags!!, profile.tags)) {
            (findCachedView(R.id.uiTags) as FlowLayout).removeAllViews()
            for (tag: String? in profile.tags!!) {
                val view: View? = (context as AppCompatActivity).layoutInflater.
                    inflate(R.layout.tag_item, findCachedView(R.id.uiTags) as FlowLayout,
                        false)
                // Inflating with attachToRoot false returns the item detached. It is added to the
                // flow layout explicitly after its text is set.
                if (view != null) {
                    val uiKeyword = view.findViewById<TextView>(R.id.uiKeyword)
                    uiKeyword.text = tag

                    (findCachedView(R.id.uiTags) as FlowLayout).addView(view)
                }
            }
        }

        (findCachedView(R.id.uiHolderTags) as LinearLayout).visibility =
            if ((findCachedView(R.id.uiTags) as FlowLayout).childCount > 0) View.VISIBLE else View.GONE

        // A null intro hides the whole intro block. An empty but non-null intro still shows the
        // block, with the toggle hidden.
        if (profile.intro == null) {
            (findCachedView(R.id.uiHolderIntro) as LinearLayout).visibility = View.GONE
        } else {
            (findCachedView(R.id.uiHolderIntro) as LinearLayout).visibility = View.VISIBLE

            fullIntro = profile.intro!!

            val introLen: Int = fullIntro.length
            val maxLen: Int = 150
            // With maxLen 150, a text folds only if it is over 150 characters and 150 divided by
            // its length is under 0.7, which means 215 characters or more. A 200-character intro
            // gives 0.75 and is shown whole with no toggle. A 300-character intro gives 0.5, so
            // shortIntro becomes the first 150 characters plus "...".
            if (introLen > maxLen && maxLen.toFloat() / introLen < 0.7f) {
                (findCachedView(R.id.uiIntroSeeMode) as TextView).visibility = View.VISIBLE
                shortIntro = fullIntro.substring(0, if (maxLen < introLen) maxLen else introLen) +
                        "..."
                // Starts the folded form, because applyIntroText shows shortIntro while this flag
                // is true.
                introExpanded = true
            } else {
                (findCachedView(R.id.uiIntroSeeMode) as TextView).visibility = View.GONE
                introExpanded = false
            }

            applyIntroText()

            (findCachedView(R.id.uiIntroSeeMode) as TextView).setOnClickListener {
                introExpanded = !introExpanded
                applyIntroText()
            }
        }

        // The language rows are rebuilt only on the first bind or when the langs value changes.
        // Each rebuild clears the old rows first, so rows never duplicate.
        if (prevUserProfile == null || prevUserProfile.langs != profile.langs) {
            (findCachedView(R.id.uiLanguages) as LinearLayout).removeAllViews()

            if (profile.mLanguageCodes != null && profile.mLanguageCodes!!.isNotEmpty()) {
                val len: Int = profile.mLanguageCodes!!.size
                for (i: Int in 0 until len) {
                    val view: View? = (context as AppCompatActivity).layoutInflater.
                        inflate(
                            R.layout.view_profile_language_item,
                            findCachedView(R.id.uiLanguages) as LinearLayout,
                            false
                        )
                    if (view != null) {
                        // mLanguageLevels is read at the same index as mLanguageCodes, so the two
                        // arrays must be at least equally long. Levels 4 and 5 share one image.
                        // Any other value leaves the item's default mark untouched.
                        when (profile.mLanguageLevels!![i].toInt()) {
                            1 -> (view.findViewById<ImageView>(R.id.uiLanguageLevelMark)).
                            setImageResource(R.drawable.level_1)
                            2 -> (view.findViewById<ImageView>(R.id.uiLanguageLevelMark)).
                            setImageResource(R.drawable.level_2)
                            3 -> (view.findViewById<ImageView>(R.id.uiLanguageLevelMark)).
                            setImageResource(R.drawable.level_3)
                            4, 5 -> (view.findViewById<ImageView>(R.id.uiLanguageLevelMark)).
                            setImageResource(R.drawable.level_4)
                        }

                        val code: String = profile.mLanguageCodes!![i]
                        // A code missing from RArrays.worldLanguagesCode shows the localized
                        // "unknown language" text instead of a name lookup.
                        val index: Int = ArrayUtils.indexOf(RArrays.worldLanguagesCode, code)
                        (view.findViewById<TextView>(R.id.uiLanguageName)).text = if (index < 0)
                            G.context.getString(R.string.unknown_language)
                        else
                            RArrays.getWorldLanguageByCode(code)

                        (findCachedView(R.id.uiLanguages) as LinearLayout).addView(view)
                    }
                }
            }
        }

        (findCachedView(R.id.uiLearns) as TextView).text = GlobalHelper.
            codesToLanguageNames(profile.mLearnLangCodes!!)

        // Incoming values are nullable and count as zero when absent. For example, 3 outgoing and
        // 2 incoming calls with 10 and 4 minutes show "5 (14" followed by the minute abbreviation
        // and ")".
        val outCalls: Int = profile.outCalls
        val inCalls: Int? = profile.inCalls
        val totalCalls: Int = if (inCalls != null) outCalls + inCalls else outCalls
        val outDuration: Int = profile.outCallMinutes
        val inDuration: Int? = profile.inCallMinutes
        val totalDuration: Int = if (inDuration != null) outDuration + inDuration else outDuration
        (findCachedView(R.id.uiCalls) as TextView).text = "" +
                "" + totalCalls + " (" + totalDuration +
                G.context.getString(R.string.abbreviation_for_minute_android) + ")"

        // The literal city value "none" is treated the same as a missing city.
        var cityAndCountry: String? = profile.city
        if (cityAndCountry == null || cityAndCountry.isEmpty() || cityAndCountry == "none") {
            cityAndCountry = ""
        }
        val countryCode: String? = profile.country
        // The country name is looked up by code in G.countryNames. A comma separator is added only
        // when a city is already present. For example, city "Paris" with a country code gives
        // "Paris, " plus the mapped name. A country with no city gives just the name.
        if (countryCode != null && countryCode.isNotEmpty()) {
            if (cityAndCountry.isNotEmpty()) {
                cityAndCountry += ", "
            }
            cityAndCountry += G.countryNames[countryCode]
        }
        if (cityAndCountry.isNotEmpty()) {
            (findCachedView(R.id.uiLocation) as TextView).text = cityAndCountry
            (findCachedView(R.id.uiHolderLocation) as LinearLayout).visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.uiHolderLocation) as LinearLayout).visibility = View.GONE
        }

        // There are four fixed preview slots. All of them are hidden first, so a profile with
        // fewer images does not leave avatars from the previous bind visible.
        val followings: Array<CircularImageView> = arrayOf(
            findCachedView(R.id.uiUserFollowing1) as CircularImageView,
            findCachedView(R.id.uiUserFollowing2) as CircularImageView,
            findCachedView(R.id.uiUserFollowing3) as CircularImageView,
            findCachedView(R.id.uiUserFollowing4) as CircularImageView
        )
        for (i: Int in 0 until followings.size) {
            followings[i].visibility = View.GONE
        }
        if (profile.followingImgs != null) {
            val followingImgsLength: Int = profile.followingImgs!!.size
            // Shows min(count, 4) avatars. Six following images fill all four slots. One image
            // shows only the first slot. The total count is shown separately as a number.
            for (i: Int in 0 until Math.min(followingImgsLength, followings.size)) {
                val imv: CircularImageView = followings[i]
                imv.visibility = View.VISIBLE
                val requestOptions: RequestOptions = RequestOptions()
                    .placeholder(R.drawable.nobody_64dp)
                Glide.with(G.context).applyDefaultRequestOptions(requestOptions).
                load(profile.followingImgs!![i]).into(imv)
            }
        }
        (findCachedView(R.id.uiFollowingNumber) as TextView).text = profile.numFollowings.toString()

        // Uses the same four-slot reset and fill as the followings above, but for follower images.
        val followers: Array<CircularImageView> = arrayOf(
            findCachedView(R.id.uiUserFollower1) as CircularImageView,
            findCachedView(R.id.uiUserFollower2) as CircularImageView,
            findCachedView(R.id.uiUserFollower3) as CircularImageView,
            findCachedView(R.id.uiUserFollower4) as CircularImageView
        )
        for (i: Int in 0 until followers.size) {
            followers[i].visibility = View.GONE
        }
        if (profile.followerImgs != null) {
            val followerImgsLength: Int = profile.followerImgs!!.size
            for (i: Int in 0 until Math.min(followerImgsLength, followers.size)) {
                val imv: CircularImageView = followers[i]
                imv.visibility = View.VISIBLE
                val requestOptions: RequestOptions = RequestOptions()
                    .placeholder(R.drawable.nobody_64dp)
                Glide.with(G.context).applyDefaultRequestOptions(requestOptions).
                load(profile.followerImgs!![i]).into(imv)
            }
        }
        (findCachedView(R.id.uiFollowerNumber) as TextView).text = profile.numFollowers.toString()

        // <-- rating
        if (showRating) {
            // The rating block appears only when showRating is true and a rating is present. A
            // missing rating collapses the block even for rating-capable users.
            if (profile.rating != null) {
                // The count in parentheses appears only when it is greater than zero. Otherwise
                // the text is cleared.
                if (profile.numRatings != null && profile.numRatings!! > 0) {
                    (findCachedView(R.id.uiRatingsNumber) as TextView).text =
                        "(" + profile.numRatings + ")"
                }
                else {
                    (findCachedView(R.id.uiRatingsNumber) as TextView).text = ""
                }

                // A NaN or zero rating shows no numeric value. The star bar is still set from the
                // same number.
                if (profile.rating!!.isNaN() || profile.rating == 0.toDouble()) {
                    (findCachedView(R.id.uiRatingValue) as TextView).text = ""
                } else {
                    (findCachedView(R.id.uiRatingValue) as TextView).text = G.formatDecimal1.
                    format(profile.rating!!)
                }
                (findCachedView(R.id.uiRatingBar) as RatingBar).rating = profile.rating!!.toFloat()
                (findCachedView(R.id.uiHolderRating) as LinearLayout).visibility = View.VISIBLE
            }
            else {
                (findCachedView(R.id.uiHolderRating) as LinearLayout).visibility = View.GONE
            }
        } else {
            (findCachedView(R.id.uiHolderRating) as LinearLayout).visibility = View.GONE
        }
        // --> rating

        (findCachedView(R.id.uiVerifications) as LinearLayout).removeAllViews()
        // Rows are always cleared and rebuilt. verificationVerified is read at the same index as
        // verificationTitles, and a 0 entry hides that row's check mark.
        if (profile.verificationTitles != null && profile.verificationTitles!!.isNotEmpty()) {
            (findCachedView(R.id.uiHolderVerifications) as LinearLayout).visibility = View.VISIBLE
            for (i: Int in 0 until profile.verificationTitles!!.size) {
                val view: View? = (context as AppCompatActivity).layoutInflater.
                    inflate(R.layout.certificate_item, findCachedView(R.id.uiVerifications) as LinearLayout, false)
                if (view != null) {
                    (view.findViewById<TextView>(R.id.uiTitle)).text =
                        profile.verificationTitles!![i]
                    if (profile.verificationVerified!![i].toInt() == 0) {
                        (view.findViewById<ImageView>(R.id.uiMark)).visibility = View.GONE
                    }

                    (findCachedView(R.id.uiVerifications) as LinearLayout).addView(view)
                }
            }
        }
        else {
            (findCachedView(R.id.uiHolderVerifications) as LinearLayout).visibility = View.GONE
        }

        // Working hours are regrouped only on the first bind or when the list changes. Rows are
        // then made from the entries in list order.
        if (prevUserProfile == null ||
                prevUserProfile.mWorkingHours != profile.mWorkingHours) {
            (findCachedView(R.id.uiWorkingHours) as LinearLayout).removeAllViews()

            // Consecutive days with the same start and end time are shown as one row
            val workingHoursCombination: ArrayList<Pair<Pair<Date, Date>, ArrayList<Int>>> =
                ArrayList()
            // These track the previous entry's start, end and group day list while scanning. They
            // are null only before the first entry, when the isEmpty check short-circuits so they
            // are never dereferenced.
            var startDatePrev: Date? = null
            var endDatePrev: Date? = null
            var combinedDays: ArrayList<Int>? = null
            for (workingHour: Pair<Date, Date> in profile.mWorkingHours!!) {
                val startDate: Date = workingHour.first!!
                val endDate: Date = workingHour.second!!
                // A new group starts unless this entry has the same start and end hour and minute
                // as the previous one and falls on the next day. A day value of 0 is compared as
                // 7, so an entry with day 0 after one with day 6 stays in the same group. For
                // example, days 1, 2 and 3 at 09:00-18:00, then day 5 at 09:00-18:00, form groups
                // [1,2,3] and [5].
                if (workingHoursCombination.isEmpty() ||
                        GlobalUtils.getHourOfDay(startDatePrev!!) !=
                        GlobalUtils.getHourOfDay(startDate) ||
                        GlobalUtils.getMinuteOfHour(startDatePrev) !=
                            GlobalUtils.getMinuteOfHour(startDate) ||
                        GlobalUtils.getHourOfDay(endDatePrev!!) !=
                        GlobalUtils.getHourOfDay(endDate) ||
                        GlobalUtils.getMinuteOfHour(endDatePrev) !=
                        GlobalUtils.getMinuteOfHour(endDate) ||
                        GlobalUtils.getDayOfWeek(startDatePrev) + 1 !=
                        if (GlobalUtils.getDayOfWeek(startDate) == 0) 7
                        else GlobalUtils.getDayOfWeek(startDate)) {
                    combinedDays = ArrayList()
                    // The group keeps the first entry's times and a reference to combinedDays.
                    // Days added to that list later in the loop therefore land in this group.
                    workingHoursCombination.add(Pair(workingHour, combinedDays))
                }
                combinedDays!!.add(GlobalUtils.getDayOfWeek(startDate))
                startDatePrev = startDate
                endDatePrev = endDate
            }

            // Each group becomes one row. A single-day group shows that weekday. A longer group
            // shows the first and last weekday joined by "-", so [1,2,3] reads
            // weekdays[1]-weekdays[3]. The times come from the group's first entry.
            for (workingHour: Pair<Pair<Date, Date>, ArrayList<Int>>
                    in workingHoursCombination) {
                val view: View = (context as AppCompatActivity).layoutInflater.
                inflate(R.layout.view_person_profile_working_hour_item,
                    findCachedView(R.id.uiWorkingHours) as LinearLayout, false)

                val weekdays: Array<String> = RArrays.weekdays
                val combinedDays: ArrayList<Int> = workingHour.second!!
                var text: String =
                    if (combinedDays.size == 1) weekdays[combinedDays[0]]
                    else weekdays[combinedDays[0]] +
                            "-" + weekdays[combinedDays[combinedDays.size - 1]]
                (view.findViewById<TextView>(R.id.uiDays)).text = text

                text = G.timeFormat.format(
                    workingHour.first!!.first) + " - " + G.timeFormat.format(workingHour.first!!.second)
                (view.findViewById<TextView>(R.id.uiTimes)).text = text

                (findCachedView(R.id.uiWorkingHours) as LinearLayout).addView(view)
            }
        }
        (findCachedView(R.id.uiHolderWorkingHours) as LinearLayout).visibility =
            if ((findCachedView(R.id.uiWorkingHours) as LinearLayout).childCount > 0) View.VISIBLE else
                View.GONE


        // <-- review
        if (profile.reviews != null && profile.reviews!!.isNotEmpty()) {
            // Only the first review in the list is previewed. Its writer profile must be non-null.
            val firstReviewData: ReviewData = profile.reviews!![0]
            val firstReviewWriterProfile: BasicProfileData = firstReviewData.writerProfile!!
            requestOptions = RequestOptions()
                .placeholder(R.drawable.nobody_64dp)
            Glide.with(G.context).applyDefaultRequestOptions(requestOptions).
            load(firstReviewWriterProfile.profilePhotoUrl).into(
                (findCachedView(R.id.uiProfileImageLastReview) as CommonProfileImageView).photo
            )
            (findCachedView(R.id.uiNameLastReview) as TextView).text =
                        firstReviewWriterProfile.name
            val cal: GregorianCalendar = GregorianCalendar(TimeZone.getDefault())
            // A missing modification time falls back to 0 milliseconds, the Unix epoch, and is
            // formatted in the device's default time zone.
            cal.timeInMillis = firstReviewData.dateLastModified ?:0
            (findCachedView(R.id.uiDateLastReview) as TextView).text =
                        SimpleDateFormat(G.context.getString(R.string.date_format),
                            Locale.getDefault()).format(cal.time)

            // The latest review's star bar shows only for rating-capable users and only when that
            // review has a rating.
            if (showRating) {
                if (firstReviewData.rating != null) {
                    (findCachedView(R.id.uiRatingBarLastReview) as RatingBar).rating =
                        firstReviewData.rating!!.toFloat()
                    (findCachedView(R.id.uiRatingBarLastReview) as RatingBar).visibility = View.VISIBLE
                }
                else {
                    (findCachedView(R.id.uiRatingBarLastReview) as RatingBar).visibility = View.GONE
                }
            } else {
                (findCachedView(R.id.uiRatingBarLastReview) as RatingBar).visibility = View.GONE
            }

            (findCachedView(R.id.uiMessageLastReview) as TextView).text = firstReviewData.text
            (findCachedView(R.id.uiReviewsMore) as TextView).text = if (numReviews != null) G.context.
                        getString(R.string.more) + " (" + numReviews + ")" else
                        G.context.getString(R.string.more)
            (findCachedView(R.id.uiHolderReviews) as LinearLayout).visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.uiHolderReviews) as LinearLayout).visibility = View.GONE
        }
        // --> review

        if (profile.youtubeVideo != null) {
            // Loads the embed page only the first time a non-null video id arrives. A later bind
            // with a null id still hides the holder.
            if (!videoLoaded) {
                videoLoaded = true
                (findCachedView(R.id.uiVideoView) as AutoDelayDestroyWebView).settings.
                javaScriptEnabled = true
                // The video id is HTML-encoded before it is placed in the iframe source URL. The
                // page uses a full-height flex layout, so the iframe fills the web view.
                val html = """
                    <!DOCTYPE html>
                    <html lang="en">
                        <head>
                            <meta charset="UTF-8">
                            <meta name="viewport" content="width=device-width, initial-scale=1.0">
                            <meta http-equiv="X-UA-Compatible" content="ie=edge">
                            <title>Document</title>
                            <style>html, body { height: 100%; margin: 0; padding: 0; }</style>
                        </head>
                        <body style="display: flex">
                            <iframe style="flex: 1" src="https://www.youtube.com/embed/${TextUtils.htmlEncode(profile.youtubeVideo)}?controls=1&modestbranding=1&rel=0&showinfo=0" frameborder="0" allowfullscreen />
                        </body>
                    </html>
                """.trimIndent()
                (findCachedView(R.id.uiVideoView) as AutoDelayDestroyWebView).
                loadData(html, "text/html", null)
                (findCachedView(R.id.uiHolderVideo) as LinearLayout).visibility = View.VISIBLE
            }
        } else {
            (findCachedView(R.id.uiHolderVideo) as LinearLayout).visibility = View.GONE
        }
    }

    /**
     * Runs for each child added to this layout, including those added by inflation, and registers
     * this view as the click listener on the six tappable widgets. Repeat calls register the same
     * listener again.
     */
    override fun onViewAdded(child: View?) {
        (findCachedView(R.id.uiMainImage) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.uiProfileImage) as CommonProfileImageView).setOnClickListener(this)

        (findCachedView(R.id.uiHolderFollowing) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.uiHolderFollower) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.uiProfileImageLastReview) as CommonProfileImageView).setOnClickListener(this)
        (findCachedView(R.id.uiReviewsMore) as TextView).setOnClickListener(this)
    }

    /**
     * Identifies the tapped widget by reference equality with the cached views. Each branch needs
     * a bound profile and returns quietly without one.
     */
    override fun onClick(v: View?) {
        if (v == findCachedView(R.id.uiMainImage)) {
            val profile: UserProfileData?= userProfile
            if (profile == null) {
                return
            }

            // Matches the main image shown by bindProfile. A non-empty mainImg opens on its own.
            // Otherwise the zoom screen receives profileImg together with the profile id.
            if (profile.mainImg != null && profile.mainImg!!.isNotEmpty()) {
                val intent: Intent = ImagePinchActivity.newIntent(context,
                    profile.mainImg!!)
                context.startActivity(intent)
            } else {
                // Without a main image the main view shows the profile photo
                val intent: Intent = ImagePinchActivity.newIntent(context,
                    profile.profileImg!!, profile.id)
                context.startActivity(intent)
            }
        }
        else if (v == findCachedView(R.id.uiProfileImage)) {
            val profile: UserProfileData?= userProfile
            if (profile == null) {
                return
            }

            val intent: Intent = ImagePinchActivity.newIntent(context,
                profile.profileImg!!, profile.id)
            context.startActivity(intent)
        } else if (v == findCachedView(R.id.uiHolderFollowing)) {
            val profile: UserProfileData?= userProfile
            if (profile == null) {
                return
            }

            // The following list is opened with 0 and the follower list below with 1.
            val intent: Intent = FollowActivity.createIntent(context, profile.id!!,
                0)
            context.startActivity(intent)
        } else if (v == findCachedView(R.id.uiHolderFollower)) {
            val profile: UserProfileData?= userProfile
            if (profile == null) {
                return
            }

            val intent: Intent = FollowActivity.createIntent(context, profile.id!!,
                1)
            context.startActivity(intent)
        } else if (v == findCachedView(R.id.uiProfileImageLastReview)) {
            val profile: UserProfileData?= userProfile
            if (profile == null) {
                return
            }

            if (profile.reviews == null || profile.reviews!!.isEmpty()) {
                return
            }

            // Tapping the latest review's writer photo opens that writer's profile, using the
            // writerId of the first review, the same one previewed in bindProfile.
            PersonProfileActivity.start(context, profile.reviews!![0].writerId)
        } else if (v == findCachedView(R.id.uiReviewsMore)) {
            val profile: UserProfileData?= userProfile
            if (profile == null) {
                return
            }

            // Passes the profile's id, type, review count and rating to the review list.
            // numReviews must be non-null when this is tapped.
            val intent: Intent = ReviewActivity.createIntent(
                context, profile.id!!,
                profile.type,
                profile.numReviews!!, profile.rating,
                0, 20
            )
            context.startActivity(intent)
        }
    }
}
