/*
 * Renders one user as a row in a people list and keeps that row tied to cached profile and
 * online-status data. A caller either passes a profile directly to setProfileData, or passes an id
 * to setUserId, which hides the row until the profile cache reports that user and then hands the
 * value to setProfileData. setProfileData swaps the online-status listener from the previous user
 * to the new one and fills the photo, name, language flags and status message. Clicks open the
 * person's profile or toggle following, and every child lookup goes through the findViewCached
 * map.
 */
package com.dramelor.ziktalk2.ui.people.created.cells

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.global.GlobalProfile
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.reusable.CacheListener
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import com.dramelor.ziktalk2.ui.user.UserDetailInfoView
import com.dramelor.ziktalk2.ui.view.snackbar.ZikSnackBar
import com.dramelor.ziktalk2.utils.NameUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

open class PeopleUserItemView(context: Context) : ConstraintLayout(context), View.OnClickListener {

    private lateinit var userProfileInfoView: UserDetailInfoView
    /**
     * lateinit, so reading it before the first setProfileData throws; the follow callback and the
     * online-status listener both read it.
     */
    internal lateinit var mUserProfileData: UserProfileData
    /**
     * Non-null only while setUserId is waiting for the profile cache to deliver this id.
     */
    private var userId: String? = null
    private var profileListener: CacheListener<String, UserProfileData>? = null
    private var onlineStatusListener: CacheListener<String, Byte>? = null

    private var viewCache: HashMap<Int, View>? = null

    init {
        this.initView(null, 0)
    }

    /**
     * Drops the pending profile-cache subscription under the current userId and clears the id, so
     * a later cache update for that user no longer overwrites the row.
     */
    private fun unbindUser() {
        if (profileListener != null) {
            G.cacheManager.profileCache.removeListener(userId, profileListener)
            profileListener = null
        }
        userId = null
    }

    private fun initView(set: AttributeSet?, i: Int) {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        val li = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        li.inflate(R.layout.view_people_user_item_constraint_layout, this)

        userProfileInfoView = findViewById(R.id.view_people_user_item_constraint_layout_star)
    }

    /**
     * Uses the id of the profile currently shown, so it needs setProfileData to have run first.
     */
    open fun openPersonProfile() {
        PersonProfileActivity.Companion.start(context, mUserProfileData.id)
    }

    open fun hideBottomHolder() {
        val vg = findViewCached(R.id.uiHolderBottom) as ConstraintLayout
        vg.visibility = View.GONE
    }

    open val profileData: UserProfileData
        get() = mUserProfileData

    /**
     * Compares the clicked view against cached instances, so only the root and follow area react.
     */
    override fun onClick(v: View?) {

        if (v == findViewCached(R.id.uiRoot)) {
            openPersonProfile()
        } else if (v == findViewCached(R.id.uiFollowContents_PeopleItem)) {
            if (G.isGuest()) {
                Toast.makeText(
                    context,
                    R.string.alert_guest_sns_interaction,
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            // Assumes the view was created with an AppCompatActivity context; any other context
            // fails this cast.
            val aca = context as AppCompatActivity

            // The first callback redraws the icon and text from flagImFollowing() as read through
            // the overridable profileData; the third shows the insufficient-balance snackbar.
            GlobalProfile.switchToFollow(aca, mUserProfileData, {
                if (profileData.flagImFollowing()) {
                    (findViewCached(R.id.uiFollowIcon) as ImageView).setImageResource(R.drawable.follow_fill)
                    (findViewCached(R.id.uiFollowText) as TextView).setText(R.string.status_following)
                } else {
                    (findViewCached(R.id.uiFollowIcon) as ImageView).setImageResource(R.drawable.follow_line)
                    (findViewCached(R.id.uiFollowText) as TextView).setText(R.string.status_follow)
                }
            }, {

            }, {
                ZikSnackBar.showInsufficientBalance(aca)
            })
        }
    }

    private fun setOnlineStatusUI(online: Byte) {
        val civ = findViewCached(R.id.uiProfileImage) as CommonProfileImageView
        civ.setOnlineStatusMarkImageBy(online)
    }

    /**
     * Runs once per child added, rebinding the same two listeners; findViewCached retries a lookup
     * that earlier returned null, so late-added views are still found.
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        (findViewCached(R.id.uiRoot) as ConstraintLayout).setOnClickListener(this)
        (findViewCached(R.id.uiFollowContents_PeopleItem) as ConstraintLayout).setOnClickListener(
            this
        )
    }

    open fun setProfileData(userProfileData: UserProfileData) {
        userProfileData.parse()

        // Undoes the INVISIBLE state that setUserId applies while waiting for data.
        Utils.setChildrenVisibility(this, View.VISIBLE)
        // Unsubscribes under the previous user's id before mUserProfileData is replaced; after the
        // assignment the old key would be lost. The listener is non-null only after an earlier
        // call set mUserProfileData, so the lateinit read here is reached only once it is set.
        if (onlineStatusListener != null)
            G.cacheManager.onlineStatusCache.removeListener(mUserProfileData.id, onlineStatusListener)
        mUserProfileData = userProfileData

        // A direct call cancels any pending setUserId subscription so a late cache delivery cannot
        // replace this profile.
        if (this.userId != null)
            this.unbindUser()

        onlineStatusListener = object : CacheListener<String, Byte> {
            override fun onValueChanged(key: String, value: Byte) {
                // Ignores updates unless the key still matches the user shown now.
                if (mUserProfileData.id == key) {
                    setOnlineStatusUI(value)
                }
            }
        }

        G.cacheManager.onlineStatusCache.addListener(userProfileData.id, onlineStatusListener)
        // The result decides whether userProfileInfoView shows a rating.
        val showRating = G.isUserType(userProfileData.type, 5)

        val online = userProfileData.online
        val g = Glide.with(context)
        // The placeholder drawable is shown until the photo loads.
        g.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
        g.load(userProfileData.profileImg).into((findViewCached(R.id.uiProfileImage) as CommonProfileImageView).photo)
        // online and name must be non-null here; the !! asserts it.
        setOnlineStatusUI(online!!)
        val tv = findViewCached(R.id.uiName) as TextView
        val name = userProfileData.name!!
        val foreignName = userProfileData.foreignName
        NameUtils.setNameOnTextView(tv, name, foreignName)
        userProfileInfoView.setProfileData(userProfileData, showRating)
        // Up to three flags for spoken languages above level 2
        val holderFlagSpeakLanguages = arrayOf(
            findViewCached(R.id.uiHolderFlagSpeakLanguage1) as ConstraintLayout,
            findViewCached(R.id.uiHolderFlagSpeakLanguage2) as ConstraintLayout,
            findViewCached(R.id.uiHolderFlagSpeakLanguage3) as ConstraintLayout
        )
        val flagSpeakLanguages = arrayOf(
            findViewCached(R.id.uiFlagSpeakLanguage1) as ImageView,
            findViewCached(R.id.uiFlagSpeakLanguage2) as ImageView,
            findViewCached(R.id.uiFlagSpeakLanguage3) as ImageView
        )
        for (i in holderFlagSpeakLanguages.indices) holderFlagSpeakLanguages[i].visibility =
            View.GONE

        var cnt = 0
        val langCode = userProfileData.mLanguageCodes
        if (langCode != null)
            for (i in langCode.indices) {
                // mLanguageLevels is read in step with mLanguageCodes, so it must be at least as
                // long. Only levels 3 and up get a flag.
                val langLv = userProfileData.mLanguageLevels!![i].toInt()
                if (langLv <= 2)
                    continue
                val cCode = G.countryCodeOf(langCode[i]) ?: continue
                val rn = resources
                // A country code such as "KR" resolves to the drawable name flag_kr; getIdentifier
                // returns 0 when no such drawable exists, and that language is skipped without
                // using a slot.
                val fn = ("flag_" + cCode.lowercase())
                val pn = context.packageName
                val id = rn.getIdentifier(fn, "drawable", pn)
                if (id == 0)
                    continue
                holderFlagSpeakLanguages[cnt].visibility = View.VISIBLE
                flagSpeakLanguages[cnt].setImageResource(id)

                cnt++
                if (cnt == flagSpeakLanguages.size)
                    break
            }
        // Up to three flags for languages being learned
        val holderFlagLearnLanguages = arrayOf(
            findViewCached(R.id.uiHolderFlagLearnLanguage1) as ConstraintLayout,
            findViewCached(R.id.uiHolderFlagLearnLanguage2) as ConstraintLayout,
            findViewCached(R.id.uiHolderFlagLearnLanguage3) as ConstraintLayout
        )
        val flagLearnLanguages = arrayOf(
            findViewCached(R.id.uiFlagLearnLanguage1) as ImageView,
            findViewCached(R.id.uiFlagLearnLanguage2) as ImageView,
            findViewCached(R.id.uiFlagLearnLanguage3) as ImageView
        )
        for (i in holderFlagLearnLanguages.indices) holderFlagLearnLanguages[i].visibility =
            View.GONE
        cnt = 0
        val mLearnLangCodes = userProfileData.mLearnLangCodes
        if (mLearnLangCodes != null)
            // Same resolution as above but with no level filter; the post-increment fills slot cnt
            // and then advances it.
            for (i in mLearnLangCodes.indices) {
                val cCode = G.countryCodeOf(mLearnLangCodes[i]) ?: continue
                val rn = resources
                val fn = ("flag_" + cCode.lowercase())
                val pn = context.packageName
                val id = rn.getIdentifier(fn, "drawable", pn)
                if (id == 0)
                    continue
                holderFlagLearnLanguages[cnt].visibility = View.VISIBLE
                flagLearnLanguages[cnt++].setImageResource(id)
                if (cnt == flagLearnLanguages.size)
                    break
            }
        val stsMsg = userProfileData.stsMsg
        // A null or empty message hides the view so it takes no space.
        if (stsMsg == null || stsMsg.length == 0) {
            (findViewCached(R.id.uiStatusMessage) as TextView).visibility = View.GONE
        } else {
            (findViewCached(R.id.uiStatusMessage) as TextView).text = stsMsg
            (findViewCached(R.id.uiStatusMessage) as TextView).visibility = View.VISIBLE
        }

        // Runs last for every profile; subclasses may override it to keep the bottom holder.
        this.hideBottomHolder()
    }

    /**
     * Hides the children until the cache delivers this user.
     */
    open fun setUserId(id: String) {
        unbindUser()
        this.userId = id
        Utils.setChildrenVisibility(this, View.INVISIBLE)

        profileListener = object : CacheListener<String, UserProfileData> {
            override fun onValueChanged(key: String, value: UserProfileData) {
                if (userId != null && userId == key) {
                    // Unbinds before rendering, so only the first matching delivery is used.
                    unbindUser()
                    setProfileData(value)
                }
            }
        }

        G.cacheManager.profileCache.addListener(id, profileListener)
    }

    // Looks up a view by id once and caches it
    open fun findViewCached(id: Int): View? {

        // The map is created on first use.
        if (viewCache == null)
            viewCache = HashMap()

        val tLookup = viewCache?.get(id)

        // A null stored for a miss fails this check, so that id is looked up again on the next
        // call.
        if (tLookup != null)
            return viewCache!![id]

        viewCache!![id] = findViewById(id)
        return viewCache!![id]
    }

}
