/*
 * Shows the signed-in user's profile as a list of editable rows and sends each tapped row to its
 * own editor screen or to the clipboard. onCreate first registers a listener for the
 * profileEditEvent, then builds the rows from G.userProfile into items, then gives items to
 * ProfileEditInfoListAdapter. The info fields point at the same objects that sit in items, so the
 * listener can rewrite their values and warnings in place and then ask the adapter to redraw.
 * Every click and every launch refreshes GlobalProfile.profileEditCheck and dispatches
 * profileEditEvent, which runs that listener. onDestroy removes the listener.
 */
package com.dramelor.ziktalk2.ui.profileEdit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.enums.ImageModeType
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalProfile
import com.dramelor.ziktalk2.ui.activity.BaseActivity
import com.dramelor.ziktalk2.ui.birthday.BirthdayActivity
import com.dramelor.ziktalk2.ui.callOption.PrivateCallSwitchActivity
import com.dramelor.ziktalk2.ui.callOption.VideoCallSwitchActivity
import com.dramelor.ziktalk2.ui.change.ChangePasswordActivity
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import com.dramelor.ziktalk2.ui.gender.GenderActivity
import com.dramelor.ziktalk2.ui.image.ImageSelectionActivity
import com.dramelor.ziktalk2.ui.introVideo.IntroVideoActivity
import com.dramelor.ziktalk2.ui.job.JobActivity
import com.dramelor.ziktalk2.ui.learningLanguage.LearningLanguageActivity
import com.dramelor.ziktalk2.ui.location.LocationActivity
import com.dramelor.ziktalk2.ui.myLanguage.MyLanguagesActivity
import com.dramelor.ziktalk2.ui.name.NameActivity
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditInfo
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditSeparatorInfo
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditSeparatorShortInfo
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditTitleCategoryInfo
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditTitlePhotoInfo
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditTitleValueInfo
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditTitleWidePhotoInfo
import com.dramelor.ziktalk2.ui.selfIntro.SelfIntroActivity
import com.dramelor.ziktalk2.ui.statusMessage.StatusMessageActivity
import com.dramelor.ziktalk2.ui.tag.TagActivity
import kotlinx.android.synthetic.main.fragment_profile_edit.*

class ProfileEditActivity : BaseActivity() {

    companion object {

        /**
         * Opens the editor with a plain intent and no extras; every value shown is read from
         * G.userProfile when the list is built.
         */
        fun start(context: Context) {
            val intent = Intent(context, ProfileEditActivity::class.java)
            context.startActivity(intent)
        }
    }

    // These fields hold the same row objects that were added to items, so changing a value or url
    // here changes what the list shows once the adapter is notified; they are only assigned if
    // G.userProfile was non-null in onCreate.
    private lateinit var infoProfilePhoto: ProfileEditTitlePhotoInfo
    private lateinit var infoMyId: ProfileEditTitleValueInfo
    private lateinit var infoMainImage: ProfileEditTitleWidePhotoInfo
    private lateinit var infoName: ProfileEditTitleValueInfo
    private lateinit var infoForeignName: ProfileEditTitleValueInfo
    private lateinit var infoGender: ProfileEditTitleValueInfo
    private lateinit var infoBirthday: ProfileEditTitleValueInfo
    private lateinit var infoMyLanguages: ProfileEditTitleValueInfo
    private lateinit var infoLearningLanguages: ProfileEditTitleValueInfo
    private lateinit var infoIntro: ProfileEditTitleValueInfo
    private lateinit var infoStatusMessage: ProfileEditTitleValueInfo
    private lateinit var infoTag: ProfileEditTitleValueInfo
    private lateinit var infoJob: ProfileEditTitleValueInfo
    private lateinit var infoLocation: ProfileEditTitleValueInfo
    private lateinit var infoAcceptVideoCalls: ProfileEditTitleValueInfo
    private lateinit var infoAcceptPrivateCalls: ProfileEditTitleValueInfo
    private lateinit var infoPhone: ProfileEditTitleValueInfo
    private lateinit var infoEmail: ProfileEditTitleValueInfo

    // Non-null only while registered with Couple: set once in onCreate and cleared in onDestroy
    // after removal.
    private var listener: Couple.Listener? = null
    // The one list shared with the adapter and with the click handler, where the clicked position
    // is used directly as an index into it; row order here is display order.
    private val items = mutableListOf<ProfileEditInfo>()
    private lateinit var adapter: ProfileEditInfoListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_profile_edit)
        // Refreshes the shared profile check before any rows exist, so later reads of it start
        // from the current profile.
        GlobalProfile.profileEditCheck.refresh()

        // The guard keeps a second listener from being created and registered while one is still
        // held.
        if (listener == null) {
            listener = object : Couple.Listener {
                override fun onEvent(value: Any?) {
                    // With no profile there is nothing to show, so the event is ignored.
                    val user = G.userProfile ?: return
                    // infoMyId is the first lateinit row assigned during the build below, so this
                    // skips events that arrive before the rows exist, or when no rows were built
                    // because the profile was null in onCreate.
                    if (!::infoMyId.isInitialized) return
                    // A guest gets every row blanked to "", including photo URLs, rather than
                    // showing profile data.
                    val login = !G.isGuest()
                    infoMyId.value = if (login) user.id ?: "" else ""
                    infoProfilePhoto.url = if (login) user.profileImg ?: "" else ""
                    infoMainImage.url = if (login) user.mainImg ?: "" else ""
                    infoName.value = if (login) user.name ?: "" else ""
                    infoForeignName.value = if (login) user.foreignName ?: "" else ""
                    infoGender.value = if (login) genderText(user.gender) else ""
                    infoBirthday.value = if (login) user.birthday ?: "" else ""
                    // For a logged-in user both language code lists must be non-null; the !!
                    // operator throws NullPointerException otherwise, here and in the matching
                    // build step.
                    infoMyLanguages.value = if (login) GlobalHelper.codesToLanguageNames(user.mLanguageCodes!!) else ""
                    infoLearningLanguages.value = if (login) GlobalHelper.codesToLanguageNames(user.mLearnLangCodes!!) else ""
                    infoIntro.value = if (login) user.intro ?: "" else ""
                    infoStatusMessage.value = if (login) user.stsMsg ?: "" else ""
                    infoTag.value = if (login) tagsText(user.tags) else ""
                    infoJob.value = if (login) user.job ?: "" else ""
                    infoLocation.value = if (login) locationText(user.city, user.country) else ""
                    infoAcceptVideoCalls.value = if (login) videoCallsText(user.acceptVideoCalls) else ""
                    infoAcceptPrivateCalls.value = if (login) privateCallsText(user.denyPrivateCalls) else ""
                    infoPhone.value = if (login) user.phone ?: "" else ""
                    infoEmail.value = if (login) user.email ?: "" else ""
                    
                    // apply runs refresh() on the check object and then returns that same object,
                    // so the has... calls below read freshly computed results.
                    val check = GlobalProfile.profileEditCheck.apply { refresh() }
                    // An empty warningMessage means no warning; otherwise the row carries the
                    // please_enter text. Only these six rows ever get a warning, and the warnings
                    // are set only by this listener, never during the first build.
                    infoProfilePhoto.warningMessage = if(check.hasProfilePhoto()) "" else getString(R.string.please_enter)
                    infoMainImage.warningMessage = if(check.hasMainImage()) "" else getString(R.string.please_enter)
                    infoIntro.warningMessage = if(check.hasIntro()) "" else getString(R.string.please_enter)
                    infoTag.warningMessage = if(check.hasTags()) "" else getString(R.string.please_enter)
                    infoLocation.warningMessage = if(check.hasLocation()) "" else getString(R.string.please_enter)
                    infoAcceptVideoCalls.warningMessage = if(check.hasVideoCallOption()) "" else getString(R.string.please_enter)

                    // The values were changed in place on objects already in items, so a
                    // data-set-changed notice is enough to redraw them.
                    adapter.notifyDataSetChanged()
                }
            }
            // The listener is keyed by profileEditEvent, and the same key is used to remove it in
            // onDestroy.
            Couple.getInstance().addListener(CoupleEvents.INSTANCE.profileEditEvent, listener!!, true)
        }

        // If there is no profile, items stays empty, the list shows nothing and none of the
        // lateinit rows are assigned.
        val user = G.userProfile
        if (user != null) {
            val login = !G.isGuest()

            // Categories and separators are added between the real rows, and they match none of
            // the click branches, so tapping them does nothing.
            items.add(ProfileEditTitleCategoryInfo(G.context.getString(R.string.profile_edit_category_title_basic)))
            items.add(ProfileEditSeparatorShortInfo())
            // The title is the first argument and the shown value the last. The click handler
            // finds a row's action by comparing its title with the same string resources, so the
            // two must stay equal.
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.my_id), "", "", if (login) user.id ?: "" else "").also { infoMyId = it })
            items.add(ProfileEditSeparatorInfo())
            // The profile photo row keeps its image URL as the last argument; the listener later
            // updates it through url, not value.
            items.add(ProfileEditTitlePhotoInfo(G.context.getString(R.string.profile_photo), "", "", if (login) user.profileImg ?: "" else "").also { infoProfilePhoto = it })
            items.add(ProfileEditSeparatorShortInfo())
            items.add(ProfileEditTitleWidePhotoInfo(G.context.getString(R.string.main_image), "", "", if (login) user.mainImg ?: "" else "").also { infoMainImage = it })
            items.add(ProfileEditSeparatorShortInfo())
            items.add(ProfileEditSeparatorInfo())
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.name), "", "", if (login) user.name ?: "" else "").also { infoName = it })
            items.add(ProfileEditSeparatorShortInfo())
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.foreign_name), "", "", if (login) user.foreignName ?: "" else "").also { infoForeignName = it })
            items.add(ProfileEditSeparatorShortInfo())
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.gender), "", "", if (login) genderText(user.gender) else "").also { infoGender = it })
            items.add(ProfileEditSeparatorShortInfo())
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.birthday), "", "", if (login) user.birthday ?: "" else "").also { infoBirthday = it })
            items.add(ProfileEditSeparatorInfo())
            // For example, codes for two languages become one string of their names through
            // GlobalHelper.codesToLanguageNames.
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.my_languages), "", "", if (login) GlobalHelper.codesToLanguageNames(user.mLanguageCodes!!) else "").also { infoMyLanguages = it })
            items.add(ProfileEditSeparatorShortInfo())
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.learning_languages), "", "", if (login) GlobalHelper.codesToLanguageNames(user.mLearnLangCodes!!) else "").also { infoLearningLanguages = it })
            items.add(ProfileEditSeparatorInfo())
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.self_intro), "", "", if (login) user.intro ?: "" else "").also { infoIntro = it })
            items.add(ProfileEditSeparatorShortInfo())
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.status_message), "", "", if (login) user.stsMsg ?: "" else "").also { infoStatusMessage = it })
            items.add(ProfileEditSeparatorShortInfo())
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.tag), "", "", if (login) tagsText(user.tags) else "").also { infoTag = it })
            items.add(ProfileEditSeparatorShortInfo())
            // The job entry is kept up to date but not shown in the list
            infoJob = ProfileEditTitleValueInfo(G.context.getString(R.string.job), "", "", if (login) user.job ?: "" else "")
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.location), "", "", if (login) locationText(user.city, user.country) else "").also { infoLocation = it })
            items.add(ProfileEditSeparatorInfo())
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.accept_video_call), "", "", if (login) videoCallsText(user.acceptVideoCalls) else "").also { infoAcceptVideoCalls = it })
            items.add(ProfileEditSeparatorShortInfo())
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.accept_private_call), "", "", if (login) privateCallsText(user.denyPrivateCalls) else "").also { infoAcceptPrivateCalls = it })
            items.add(ProfileEditSeparatorInfo())
            items.add(ProfileEditTitleCategoryInfo(G.context.getString(R.string.profile_edit_category_title_account)))
            items.add(ProfileEditSeparatorShortInfo())
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.phone_number), "", "", if (login) user.phone ?: "" else "").also { infoPhone = it })
            items.add(ProfileEditSeparatorShortInfo())
            items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.email), "", "", if (login) user.email ?: "" else "").also { infoEmail = it })
            // The change-password row is added only for accounts whose registerType is exactly
            // "email". It gets no field because its value is always "" and the listener never
            // touches it.
            if (user.registerType == "email") {
                items.add(ProfileEditSeparatorShortInfo())
                items.add(ProfileEditTitleValueInfo(G.context.getString(R.string.change_password), "", "", ""))
            }
        }

        // The adapter is created even when items is empty; it must exist before any event reaches
        // the listener, because the listener calls notifyDataSetChanged on it.
        adapter = ProfileEditInfoListAdapter(this, items)
        uiList.adapter = adapter

        uiList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position maps one-to-one onto items, so any row added or removed above shifts
                // which entry a tap reaches.
                val info = items[position]
                if (info is ProfileEditTitlePhotoInfo) {
                    // Refreshing and dispatching before the action makes the listener recompute
                    // all values and warnings on every tap, even for rows that only copy text.
                    GlobalProfile.profileEditCheck.refresh()
                    Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)
                    // Only the row titled profile_photo opens the image picker, in the
                    // profile-photo update mode.
                    if (info.title != G.context.getString(R.string.profile_photo))
                        return
                    launchAndNotify(ImageSelectionActivity.createIntent(this@ProfileEditActivity, ImageModeType.UPDATE_PROFILE_PHOTO.value, info.title, null), true)
                } else if (info is ProfileEditTitleWidePhotoInfo) {
                    GlobalProfile.profileEditCheck.refresh()
                    Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)
                    // Wide photo rows are dispatched by title; the main_image title opens the
                    // image picker in main-image mode.
                    when (info.title) {
                        G.context.getString(R.string.main_image) -> {
                            launchAndNotify(ImageSelectionActivity.createIntent(this@ProfileEditActivity, ImageModeType.MAIN_IMAGE.value, info.title, null),true)
                        }
                        G.context.getString(R.string.intro_video) -> {
                            launchAndNotify(IntroVideoActivity.createIntent(this@ProfileEditActivity), true)
                        }
                    }
                } else if (info is ProfileEditTitleValueInfo) {
                    GlobalProfile.profileEditCheck.refresh()
                    Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)
                    when (info.title) {
                        G.context.getString(R.string.my_id) -> {
                            // The ID is copied as shown, so a guest copies an empty string.
                            GlobalHelper.copyToClipboard(this@ProfileEditActivity, info.value, "Ziktalk My ID")
                        }
                        G.context.getString(R.string.name) -> {
                            launchAndNotify(NameActivity.createIntent(this@ProfileEditActivity, NameActivity.NameType.Name), true)
                        }
                        G.context.getString(R.string.foreign_name) -> {
                            launchAndNotify(NameActivity.createIntent(this@ProfileEditActivity, NameActivity.NameType.ForeignName), true)
                        }
                        G.context.getString(R.string.gender) -> {
                            launchAndNotify(Intent(this@ProfileEditActivity, GenderActivity::class.java), true)
                        }
                        G.context.getString(R.string.birthday) -> {
                            launchAndNotify(Intent(this@ProfileEditActivity, BirthdayActivity::class.java), true)
                        }
                        G.context.getString(R.string.my_languages) -> {
                            launchAndNotify(MyLanguagesActivity.createIntent(this@ProfileEditActivity), true)
                        }
                        G.context.getString(R.string.learning_languages) -> {
                            launchAndNotify(Intent(this@ProfileEditActivity, LearningLanguageActivity::class.java), true)
                        }
                        G.context.getString(R.string.self_intro) -> {
                            launchAndNotify(Intent(this@ProfileEditActivity, SelfIntroActivity::class.java), true)
                        }
                        G.context.getString(R.string.status_message) -> {
                            launchAndNotify(Intent(this@ProfileEditActivity, StatusMessageActivity::class.java), true)
                        }
                        G.context.getString(R.string.tag) -> {
                            launchAndNotify(Intent(this@ProfileEditActivity, TagActivity::class.java), true)
                        }
                        G.context.getString(R.string.job) -> {
                            launchAndNotify(Intent(this@ProfileEditActivity, JobActivity::class.java), true)
                        }
                        G.context.getString(R.string.location) -> {
                            launchAndNotify(LocationActivity.createIntent(this@ProfileEditActivity), true)
                        }
                        G.context.getString(R.string.accept_video_call) -> {
                            launchAndNotify(Intent(this@ProfileEditActivity, VideoCallSwitchActivity::class.java), true)
                        }
                        G.context.getString(R.string.accept_private_call) -> {
                            launchAndNotify(Intent(this@ProfileEditActivity, PrivateCallSwitchActivity::class.java), true)
                        }
                        G.context.getString(R.string.phone_number) -> {
                            // An empty phone number is not copied, while the email branch below
                            // copies its value even when it is empty.
                            if(info.value.isEmpty())
                                return
                            GlobalHelper.copyToClipboard(this@ProfileEditActivity, info.value, "Ziktalk Phone Number")
                        }
                        G.context.getString(R.string.email) -> {
                            GlobalHelper.copyToClipboard(this@ProfileEditActivity, info.value, "Ziktalk Email")
                        }
                        G.context.getString(R.string.change_password) -> {
                            launchAndNotify(Intent(this@ProfileEditActivity, ChangePasswordActivity::class.java), true)
                        }
                    }
                }
            }
        }
    }

    // The listener is removed before the activity is torn down, so later dispatches of
    // profileEditEvent no longer reach rows and an adapter of a destroyed screen; nulling it keeps
    // the removal from running twice.
    override fun onDestroy() {
        if (listener != null) {
            Couple.getInstance().removeListener(CoupleEvents.INSTANCE.profileEditEvent, listener!!)
            listener = null
        }

        super.onDestroy()
    }


    // startActivity returns at once, so the refresh and dispatch here run right after the launch,
    // not after the editor screen closes. Every caller passes true, so this always notifies.
    private fun launchAndNotify(intent: Intent, rightToLeft: Boolean) {

        startActivity(intent)
        if(rightToLeft) {
            GlobalProfile.profileEditCheck.refresh()
            Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)
        }
    }

    // Only the home button has an action, which goes back; true is returned for every item, so the
    // menu event is always treated as handled.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> {
                this.onBackPressed()
            }
        }

        return true
    }

    // Any non-null value of denyPrivateCalls counts as not accepting
    private fun privateCallsText(denyPrivateCalls: Int?): String {
        // For example, null gives switch_accept, while 0 or 1 both give switch_do_not_accept.
        return if (denyPrivateCalls == null) {
            G.context.getString(R.string.switch_accept)
        } else {
            G.context.getString(R.string.switch_do_not_accept)
        }
    }

    // There are three outcomes: null gives "", true gives switch_accept and false gives
    // switch_do_not_accept.
    private fun videoCallsText(acceptVideoCalls: Boolean?): String {
        return if (acceptVideoCalls == null) {
            ""
        } else if (acceptVideoCalls) {
            G.context.getString(R.string.switch_accept)
        } else {
            G.context.getString(R.string.switch_do_not_accept)
        }
    }

    // Only 1 and 2 have labels; null or any other number shows as an empty value.
    private fun genderText(type: Int?): String {
        return when (type) {
            1 ->
                G.context.getString(R.string.male)
            2 ->
                G.context.getString(R.string.female)
            else -> {
                ""
            }
        }
    }

    private fun locationText(city: String?, country: String?): String {
        // Builds "city, " followed by the name stored in G.countryNames under the country key;
        // with both blank the result is "".
        var text = ""
        // For example, city "Paris" with no country gives "Paris, " with the trailing comma and
        // space kept, while a country alone gives just its looked-up name.
        if(city != null && city.isNotEmpty()) {
            text += "$city, "
        }
        if(!country.isNullOrEmpty()) {
            text += G.countryNames[country]
        }

        return text
    }

    // The row shows the number of tags, not the tags themselves: an array of three tags gives "3",
    // and null or an empty array gives "".
    private fun tagsText(tags: Array<String>?): String {
        return if (tags == null || tags.isEmpty()) {
            ""
        }
        else {
            tags.size.toString()
        }
    }
}
