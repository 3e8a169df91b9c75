/*
 * Holds the process-wide state that every screen reaches through one object. That state is the
 * application context, which attachContext must set before anything else is read, and a private
 * SharedPreferences file in which the session and stored values live as Gson JSON or plain strings
 * and numbers. It also holds in-memory caches shared between screens. The session is a ticket plus
 * a lazily read profile; isGuest, userId and session derive from those two, and logout clears both
 * before restarting the launcher. The error helpers turn nexus failures into a log line and a long
 * toast.
 */
package com.dramelor.ziktalk2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.icu.util.ULocale
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.AppReviewData
import com.dramelor.ziktalk2.data.CountryInfo
import com.dramelor.ziktalk2.data.IdTicketPacket
import com.dramelor.ziktalk2.data.IdTicketUnixMillisPacket
import com.dramelor.ziktalk2.data.PostData
import com.dramelor.ziktalk2.data.ProfileData
import com.dramelor.ziktalk2.data.ReferralInfo
import com.dramelor.ziktalk2.data.RegisterDataPromise
import com.dramelor.ziktalk2.data.SimpleUserProfileData
import com.dramelor.ziktalk2.data.TutorStats
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.domain.SettingsManager
import com.dramelor.ziktalk2.domain.SnoozeListManager
import com.dramelor.ziktalk2.domain.call.CallHistoryManager
import com.dramelor.ziktalk2.enums.PeopleFilterSpeaks
import com.dramelor.ziktalk2.global.GlobalDB
import com.dramelor.ziktalk2.global.GlobalWallet
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.home.tabs.ZikTabType
import com.dramelor.ziktalk2.ui.reusable.Cache
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Locale

/**
 * The app's globals: the application context (attachContext, called by MyApplication), the
 * session (ticket and profile, kept in the app's SharedPreferences as Gson JSON), the shared
 * caches and stores, and helpers that show errors to the user.
 */
object G {
    /**
     * Set only by attachContext. Reading context before that throws
     * UninitializedPropertyAccessException, and so does every member below that reaches context or
     * preferences.
     */
    private lateinit var appContext: Context

    @JvmStatic
    fun attachContext(context: Context) {
        // The application context is kept so that no activity is held for the life of the process;
        // the given context is the fallback when it has none. The tracker is registered only when
        // that context is the Application.
        appContext = context.applicationContext ?: context
        (appContext as? Application)?.registerActivityLifecycleCallbacks(activityTracker)
    }

    @JvmStatic
    val context: Context get() = appContext

    /**
     * Looked up again on each read, in a private file named after the package; every stored value
     * here shares that file.
     */
    @JvmStatic
    val preferences: SharedPreferences get() = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    val gson = Gson()
    val calendar: Calendar = Calendar.getInstance()
    val activityTracker = ActivityTracker()
    val cacheManager = CacheManager()
    /**
     * These three are built on first use, which must come after attachContext because each takes
     * the context.
     */
    val notificationSettings by lazy { SettingsManager(context) }
    val snooze by lazy { SnoozeListManager(context) }
    val callHistoryManager by lazy { CallHistoryManager(context) }

    /**
     * An absent key yields null without any parsing.
     */
    private fun <T> load(key: String, type: Class<T>): T? = preferences.getString(key, null)?.let { gson.fromJson(it, type) }

    /**
     * A null value removes the key, since putString with null acts as remove, so load then gives
     * null again. apply writes in the background.
     */
    private fun save(key: String, value: Any?) = preferences.edit().putString(key, value?.let { gson.toJson(it) }).apply()

    // region session
    /** The session ticket; empty for a guest. */
    @JvmStatic
    var ticket: String
        get() = preferences.getString("ticket", null) ?: ""
        set(value) = preferences.edit().putString("ticket", value).apply()

    /**
     * Tells a profile not yet read apart from a stored null, so a guest's missing profile is read
     * from preferences once, not on every access.
     */
    private var userProfileLoaded = false

    /** The logged-in user's profile, parsed; null for a guest. */
    var userProfile: UserProfileData? = null
        get() {
            if (!userProfileLoaded) {
                field = load("userProfile", UserProfileData::class.java)?.parse()
                userProfileLoaded = true
            }
            return field
        }
        set(value) {
            // The memory copy is the parse result, while preferences get the JSON of value as
            // passed. After a restart the profile is parsed again from that JSON.
            field = value?.parse()
            userProfileLoaded = true
            save("userProfile", value)
        }

    /** The user's id; empty for a guest. */
    @JvmStatic
    val userId: String get() = userProfile?.id ?: ""

    /** The profile the app's earlier versions stored; LaunchActivity moves its ticket over. */
    var profileData: ProfileData?
        get() = load("profileData", ProfileData::class.java)
        set(value) = save("profileData", value)

    /** A new packet with the current id and ticket. */
    val session: IdTicketPacket get() = IdTicketPacket(userId, ticket)

    /**
     * Both halves are needed: a stored ticket with no profile still counts as a guest, and so does
     * a profile with an empty ticket.
     */
    fun isGuest(): Boolean = ticket.isEmpty() || userProfile == null

    fun isLoggedIn(): Boolean = !isGuest()

    /** Forgets the session and starts the app again from its launcher screen. */
    fun logout(context: Context?) {
        // The session is cleared before the restart so that the launcher screen already finds a
        // guest; the wallet is dropped with it.
        ticket = ""
        userProfile = null
        GlobalWallet.instance = null
        // When the package has no launch intent, the session is still cleared but nothing
        // restarts. NEW_TASK lets the application context start the activity, and CLEAR_TASK drops
        // the activities already open.
        val intent = this.context.packageManager.getLaunchIntentForPackage(this.context.packageName) ?: return
        (context ?: this.context).startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /** Brings the local chat rooms and call records up to date once a session starts. */
    @JvmStatic
    fun onLoginCompleted() {
        // Reads userId and ticket as stored at call time, so both must be set first. The chat
        // list's result is ignored here.
        NexusAddress.getChatList(IdTicketUnixMillisPacket(userId, ticket, GlobalDB.getChatRoomListLastUpdateTime(userId)), OnResultListener { }, null)
        Nexus.getCallRecordsWithHandler()
    }

    /** Drops the registration data kept while the register screens ran. */
    fun resetRegistration() {
        RegisterDataPromise.newInstance()
        RegisterDataPromise.save()
    }
    // endregion

    // region stored values
    var referralInfo: ReferralInfo?
        get() = load("referralInfo", ReferralInfo::class.java)
        set(value) = save("referralInfo", value)

    var referralCode: String?
        get() = preferences.getString("referralCode", null)
        set(value) = preferences.edit().putString("referralCode", value).apply()

    var referralQuery: String?
        get() = preferences.getString("referralQuery", null)
        set(value) = preferences.edit().putString("referralQuery", value).apply()

    /** Gems given on registration, shown once on Home. */
    var welcomeGems: Int
        get() = preferences.getInt("welcomeGems", 0)
        set(value) = preferences.edit().putInt("welcomeGems", value).apply()

    var appReviewData: AppReviewData?
        get() = load("appReviewData", AppReviewData::class.java)
        set(value) = save("appReviewData", value)

    /** The people list's speaks filter. */
    var speaks: PeopleFilterSpeaks
        get() = PeopleFilterSpeaks.fromCode(preferences.getInt("speaks", 0)) ?: PeopleFilterSpeaks.ALL
        set(value) = preferences.edit().putInt("speaks", value.code).apply()

    /**
     * Follows the default locale's country on every read, so a change of region changes it.
     */
    val currency: Currency get() = Currency.getInstance(Locale.getDefault())

    /**
     * One key per currency code, for example EUR under exchangeRate.EUR; a null rate removes the
     * key.
     */
    fun setExchangeRate(currencyCode: String, rate: Double?) = save("exchangeRate.$currencyCode", rate)

    /**
     * These two are memory only and start as null in each new process.
     */
    var tutorStats: TutorStats? = null
    var currentTabType: ZikTabType? = null
    // endregion

    // region formats and lookups
    /** The value users pass to set_receive_online_push to turn a user's online alert off. */
    const val onlinePushOff = 0

    /**
     * One decimal with grouping: 1234.56 formats as 1,234.6 and 0.04 as 0.0 in an English locale.
     */
    val formatDecimal1 = DecimalFormat("#,##0.0")
    /**
     * 24-hour clock, for example 21:05, in the locale in effect when G is first loaded.
     */
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /** True when the user type has every bit of flag set (5 marks a tutor). */
    fun isUserType(type: Int?, flag: Int): Boolean = Utils.hasFlags((type ?: 0).toLong(), flag.toLong())

    fun highlightColor(): Int = ContextCompat.getColor(context, R.color.color_main)

    /** ISO country code to its name in the device language. */
    val countryNames: Map<String, String> by lazy { Locale.getISOCountries().associateWith { Locale("", it).displayCountry } }

    /** Every country with its phone code, by name. */
    val countryInfos: List<CountryInfo> by lazy {
        // Regions come from libphonenumber. A region missing from the ISO name map is named by its
        // own code.
        val phone = PhoneNumberUtil.getInstance()
        // KR, for example, gets phone code 82. The list is sorted by the name in the device
        // language.
        phone.supportedRegions.map { CountryInfo(countryNames[it] ?: it, phone.getCountryCodeForRegion(it).toString(), it, Locale("", it).getDisplayCountry(Locale.ENGLISH)) }.sortedBy { it.name }
    }

    /** The country most likely meant by a language code ("ko" gives "KR"), or null. */
    fun countryCodeOf(languageCode: String?): String? =
        languageCode?.let { ULocale.addLikelySubtags(ULocale(it)).country }?.ifEmpty { null }
    // endregion

    // region errors
    /**
     * The listener the nexus layer takes for failures: it dismisses the indicator, if any, and
     * shows the connection problem to the user.
     */
    @JvmOverloads
    fun createErrorListener(context: Context?, indicator: DialogFragment? = null) = OnResultListener<Throwable> {
        ZLog.e("G", it.message, it)
        // dismissAllowingStateLoss does not throw when the host has already saved its state.
        indicator?.dismissAllowingStateLoss()
        // Every failure shows the same connection message; the cause reaches only the log.
        showError(context, R.string.connection_problem)
    }

    /** Shows a text or a string resource to the user. */
    fun showError(context: Context?, message: Any) {
        // An Int is taken as a string resource id and resolved with the application context;
        // anything else is shown through toString.
        val text = if (message is Int) this.context.getString(message) else message.toString()
        Toast.makeText(context ?: this.context, text, Toast.LENGTH_LONG).show()
    }

    fun reportError(message: String) = ZLog.e("G", "reported error: $message")

    fun onUnhandledClick() = ZLog.d("G", "unhandled click")
    // endregion

    /** Keeps the activity that is in front. */
    class ActivityTracker : Application.ActivityLifecycleCallbacks {
        // Stays set through pause and stop; it changes only when another activity resumes or this
        // one is destroyed.
        var currentActivity: Activity? = null
            private set

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
        }

        override fun onActivityDestroyed(activity: Activity) {
            // The identity check matters when A resumes, then B resumes, and A is destroyed
            // afterwards: B stays current.
            if (currentActivity === activity) currentActivity = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /** Profiles, online states and posts shared between screens; listeners follow each id. */
    class CacheManager {
        val profileCache = Cache<String, UserProfileData>()
        val cacheUserProfileSimple = Cache<String, SimpleUserProfileData>()
        val onlineStatusCache = Cache<String, Byte>()
        val postCache = Cache<String, PostData>()

        /** Stores the profile and its online state; force notifies even when nothing changed. */
        fun updateProfileCaches(profile: UserProfileData?, force: Boolean = false) {
            // A null profile or a null id caches nothing.
            val id = profile?.id ?: return
            profileCache.putForced(id, profile, force)
            // A null online state leaves the cached state as it was.
            profile.online?.let { onlineStatusCache.put(id, it) }
        }

        fun putProfiles(profiles: List<Any>?) = profiles?.forEach {
            // Full profiles go through parse before caching. Items of other types are skipped, and
            // a null list does nothing.
            if (it is UserProfileData) updateProfileCaches(it.parse())
            else if (it is SimpleUserProfileData) cacheUserProfileSimple.put(it.id, it)
        }

        /** Merges the post into the one shared copy, which cards hold, and returns that copy; a new post is stored as it comes. */
        fun mergePost(post: PostData?): PostData? {
            // A null post comes back as null, and a post with a null id comes back unchanged. An
            // uncached post is stored and returned as is. Otherwise the cached copy imports the
            // new post, unless they are the same object, and the cached copy is returned.
            val cached = postCache.get(post?.id ?: return post) ?: return post.also { postCache.put(it.id, it) }
            if (cached !== post) cached.importFrom(post)
            return cached
        }

        /**
         * The !! never fails, because for a non-null post mergePost returns either the post itself
         * or its cached copy.
         */
        fun updateGetMaster(posts: List<PostData>): List<PostData> = posts.map { mergePost(it)!! }
    }
}
