/*
 * Renders one user row from a simple profile: it hides its children while waiting, then fills in
 * the photo, the name, up to three flags for spoken languages above level 2, up to three flags for
 * learning languages, and an optional status message. setUserId looks the profile up in the shared
 * simple-profile cache. On a hit it renders at once; on a miss it asks Nexus to load it. In both
 * cases it then registers a listener keyed by the id, and when that listener fires for the current
 * id it unregisters itself and renders the data. Child views are fetched through a per-view id
 * map, so a view that is found is looked up only once.
 */
package com.dramelor.ziktalk2.ui.user

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.SimpleUserProfileData
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.ui.reusable.CacheListener
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import com.dramelor.ziktalk2.utils.NameUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Minimalistic user view showing data from a simple user profile
 */
class SimpleUserItemView(context: Context) : LinearLayout(context),
    SimpleUserViewBase {
    /**
     * The id currently shown; the listener compares incoming keys against it, and
     * removeCacheListener unregisters under it.
     */
    private var userId: String? = null
    /**
     * getSimpleProfileData throws until setSimpleProfileData has run at least once.
     */
    private lateinit var mSimpleUserProfileData: SimpleUserProfileData
    /**
     * The one registration this view holds in the cache, or null when none is registered.
     */
    private var cacheListener: CacheListener<String, SimpleUserProfileData>? = null
    /**
     * Created lazily on the first getCachedView call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private fun addCacheListener(userId: String) {
        this.cacheListener =
            object : CacheListener<String, SimpleUserProfileData> {
                override fun onValueChanged(key: String, data: SimpleUserProfileData) {
                    // Reacts only to the shown id. Because the listener removes itself before
                    // rendering, later changes for the same key are not seen until setUserId
                    // registers again.
                    if (this@SimpleUserItemView.userId != null && this@SimpleUserItemView.userId == key) {
                        removeCacheListener()
                        setSimpleProfileData(data)
                    }
                }
            }
        // Registered under the same id that setUserId stores in userId, so removeCacheListener
        // finds it under the same key.
        G.cacheManager.cacheUserProfileSimple.addListener(userId, this.cacheListener!!)
    }

    private fun removeCacheListener() {
        if (this.cacheListener != null) {
            G.cacheManager.cacheUserProfileSimple.removeListener(userId, this.cacheListener!!)
            this.cacheListener = null
        }
    }

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        // Full width, with height wrapping the inflated content.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val inf: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as root attaches the layout's children directly to this LinearLayout, which
        // is what getCachedView searches.
        inf.inflate(R.layout.view_simple_user_item, this)
    }

    /**
     * Memoises findViewById per id. A null result is stored as well, but a stored null reads the
     * same as a miss, so ids that are not found are searched again on every call.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun getSimpleProfileData(): SimpleUserProfileData = mSimpleUserProfileData

    fun setSimpleProfileData(simpleUserProfileData: SimpleUserProfileData) {
        // Runs before any field of the profile is read below.
        simpleUserProfileData.parse()

        // Undoes the INVISIBLE that setUserId applies while data is pending.
        Utils.setChildrenVisibility(this, View.VISIBLE)

        mSimpleUserProfileData = simpleUserProfileData

        // The Glide request is tied to G.context rather than to this view's own context.
        val g = Glide.with(G.context)

        // The placeholder is shown until the image loads, and when img gives nothing to load.
        g.applyDefaultRequestOptions(RequestOptions()
                .placeholder(R.drawable.nobody_64dp)
        )
        g.load(simpleUserProfileData.img).into((getCachedView(R.id.uiProfileImage) as CommonProfileImageView).photo)

        // A null name throws here.
        NameUtils.setNameOnTextView(
            getCachedView(R.id.uiName) as TextView,
            simpleUserProfileData.name!!, simpleUserProfileData.fname
        )

        // Speaking languages - up to 3 with a level above 2
        val holderSpeak = arrayOf(
            getCachedView(R.id.uiHolderFlagSpeakLanguage1) as FrameLayout,
            getCachedView(R.id.uiHolderFlagSpeakLanguage2) as FrameLayout,
            getCachedView(R.id.uiHolderFlagSpeakLanguage3) as FrameLayout
        )
        // Index k in this array pairs with index k in holderSpeak.
        val flagSpeak = arrayOf(
            getCachedView(R.id.uiFlagSpeakLanguage1) as ImageView,
            getCachedView(R.id.uiFlagSpeakLanguage2) as ImageView,
            getCachedView(R.id.uiFlagSpeakLanguage3) as ImageView
        )

        // Hide all first
        for (k in 0..2)
            // Every slot is reset first, so flags from a profile shown earlier do not linger when
            // the new one fills fewer slots.
            holderSpeak[k].visibility = View.GONE

        val langCodesSpeak = simpleUserProfileData.languageCodes
        if (langCodesSpeak != null) {
            var speakSlot = 0
            for(i in langCodesSpeak.indices) {
                // languageLevels must be non-null and at least as long as languageCodes. Example:
                // codes [a, b, c] with levels [3, 1, 5] give a in slot 0, skip b, and put c in
                // slot 1, while slot 2 stays hidden.
                val langLevelsSpeak = simpleUserProfileData.languageLevels!!
                if (langLevelsSpeak[i] > 2) {
                    val code = langCodesSpeak[i]
                    // A null country means the language has no flag and is skipped without using a
                    // slot.
                    val country = G.countryCodeOf(code)

                    if (country != null) {
                        val res = resources
                        val name = country.toLowerCase()
                        // getIdentifier returns 0 when no drawable named flag_ plus the
                        // lower-cased country exists.
                        val posId = res.getIdentifier("flag_$name", "drawable", G.context.packageName)

                        if (posId != 0) {
                            holderSpeak[speakSlot].visibility = View.VISIBLE
                            flagSpeak[speakSlot].setImageResource(posId)

                            // speakSlot only advances when a flag is shown. Skipped languages leave
                            // no gaps, and at most 3 slots fill.
                            if (++speakSlot == 3)
                                break   // Only 3 of them
                        }
                    }
                }
            }
        }

        // Learning languages - up to 3
        val holderLearn = arrayOf(
            getCachedView(R.id.uiHolderFlagLearnLanguage1) as FrameLayout,
            getCachedView(R.id.uiHolderFlagLearnLanguage2) as FrameLayout,
            getCachedView(R.id.uiHolderFlagLearnLanguage3) as FrameLayout
        )
        val flagLearn = arrayOf(
            getCachedView(R.id.uiFlagLearnLanguage1) as ImageView,
            getCachedView(R.id.uiFlagLearnLanguage2) as ImageView,
            getCachedView(R.id.uiFlagLearnLanguage3) as ImageView
        )

        for (k in 0..2)
            holderLearn[k].visibility = View.GONE

        // Learning languages use no level filter; otherwise they follow the same country and
        // drawable rules as spoken ones, using continue instead of nested ifs.
        val langCodesLearn = simpleUserProfileData.learnLangCodes
        if (langCodesLearn != null) {
            var idx = 0
            for (i in langCodesLearn.indices) {
                val code = langCodesLearn[i]
                val country = G.countryCodeOf(code)

                if (country == null)
                    continue

                val res = resources
                val name = country.toLowerCase()
                val posId = res.getIdentifier("flag_$name", "drawable", G.context.packageName)

                if (posId == 0)
                    continue

                holderLearn[idx].visibility = View.VISIBLE
                flagLearn[idx].setImageResource(posId)
                // idx advances only on a shown flag, capping the row at three.
                if (++idx == 3)
                    break
            }
        }

        // Status message
        if (simpleUserProfileData.stsMsg?.isNotEmpty() == true) {
            (getCachedView(R.id.uiStatusMessage) as TextView).text = simpleUserProfileData.stsMsg
            (getCachedView(R.id.uiStatusMessage) as TextView).visibility = View.VISIBLE
        } else {
            (getCachedView(R.id.uiStatusMessage) as TextView).text = ""
            (getCachedView(R.id.uiStatusMessage) as TextView).visibility = View.GONE
        }
    }

    /**
     * When profileData is already cached, it is set on the view right away
     * Otherwise, call Nexus to load it; a cache listener refreshes the UI when it arrives
     */
    override fun setUserId(id: String) {
        // The old listener is dropped first, under the old id, so only one listener per view is registered.
        removeCacheListener()
        this.userId = id

        // INVISIBLE keeps the row's size while hiding the previous user's content until new data
        // is rendered.
        Utils.setChildrenVisibility(this, View.INVISIBLE)

        // Returns null when the profile is not cached yet.
        val profileData = G.cacheManager.cacheUserProfileSimple.get(id)
        if (profileData != null) {
            // Already loaded, set on UI
            setSimpleProfileData(profileData)
        } else {
            // Not loaded yet, ask Nexus to load it
            Nexus.getUserProfileSimpleCache(id)
        }

        // The listener is added on a hit too, so a later cache update for this id re-renders once.
        addCacheListener(id)
    }

}
