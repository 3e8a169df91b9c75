/*
 * Shows one tutor row with photo, name, details and a call button. A row is in one of two states.
 * When bound to a profile, a listener on the online-status cache restyles the call image. When
 * waiting after setUserId, its children are hidden and a profile-cache listener calls bind once
 * the profile arrives. Each entry point removes the earlier listener before adding a new one, so a
 * reused row reacts only to its current user.
 */
package com.dramelor.ziktalk2.ui.lesson.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.ui.reusable.CacheListener
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import com.dramelor.ziktalk2.ui.user.UserDetailInfoView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class LessonDetailTutorItemView(
    context: Context,
    onButtonRoot: (UserProfileData?) -> Unit,
    onButtonCall: (UserProfileData?) -> Unit)
    : LinearLayout(context)
{
    private lateinit var rootButton: Button
    private lateinit var callButton: Button
    private lateinit var profileImage: CommonProfileImageView
    private lateinit var callImage: ImageView
    private lateinit var nameText: TextView
    private lateinit var infoView: UserDetailInfoView

    /**
     * Set only by bind, and null before it; both click handlers hand it to the owner's callbacks.
     */
    var mUserProfileData: UserProfileData? = null
    /**
     * Non-null only while waiting for a profile, and the profile listener compares incoming keys
     * against it.
     */
    private var userId: String? = null

    init {
        View.inflate(context, R.layout.view_lesson_detail_tutor_item, this)

        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rootButton = findViewById(R.id.view_lesson_detail_tutor_item_button_background)
        callButton = findViewById(R.id.view_lesson_detail_tutor_item_button_call)
        profileImage = findViewById(R.id.view_lesson_detail_tutor_item_image_profile)
        callImage = findViewById(R.id.view_lesson_detail_tutor_item_image_call)
        nameText = findViewById(R.id.view_lesson_detail_tutor_item_text_name)
        infoView = findViewById(R.id.view_lesson_detail_tutor_item_info)

        rootButton.setOnClickListener {
            onButtonRoot(mUserProfileData)
        }

        callButton.setOnClickListener {
            onButtonCall(mUserProfileData)
        }
    }

    private var userListener: CacheListener<String, UserProfileData>? = null
    private var onlineListener: CacheListener<String, Byte>? = null
    /**
     * Only the profile-cache listener is removed here; onlineListener is removed and replaced on the
     * next bind.
     */
    private fun unbindUser() {
        if (userListener != null) {
            G.cacheManager.profileCache.removeListener(userId, userListener)
            userListener = null
        }
        // Once the id is cleared, any late callback from the removed listener fails its userId
        // check.
        userId = null
    }
    private fun setOnlineStatusUI(online: Byte) {
        profileImage.setOnlineStatusMarkImageBy(online)

        // Only the value 1 counts as online, and any other value styles the call image as offline
        // and disables it.
        val isOnline = (online.toInt() == 1)
        callImage.let {
            it.background = ResourcesCompat.getDrawable(resources, if (isOnline) R.drawable.button_round_bg_transparent_border_main else R.drawable.button_round_bg_transparent_border_offline, null)
            it.setColorFilter(ContextCompat.getColor(G.context, if (isOnline) R.color.color_main else R.color.offline))
            it.isEnabled = isOnline
        }
    }
    fun bind(userProfileData: UserProfileData) {
        // parse runs before any field is read, and this line shows again the children that
        // setUserId hid.
        userProfileData.parse()
        Utils.setChildrenVisibility(this, View.VISIBLE)
        // Uses the previous profile's id, read before mUserProfileData is replaced below.
        if (onlineListener != null) {
            G.cacheManager.onlineStatusCache.removeListener(mUserProfileData?.id, onlineListener)
        }
        this.mUserProfileData = userProfileData
        // Drops a pending setUserId wait, so a late profile for another user cannot rebind this
        // row.
        if (userId != null) {
            unbindUser()
        }

        // Ignores updates for other keys, and a null value for this key would throw.
        onlineListener = object : CacheListener<String, Byte> {
            override fun onValueChanged(key: String, value: Byte?) {
                if (userProfileData.id == key) {
                    setOnlineStatusUI(value!!)
                }
            }
        }
        G.cacheManager.onlineStatusCache.addListener(userProfileData.id, onlineListener)

        val tutor = G.isUserType(userProfileData.type, 5)
        val online = userProfileData.online
        val manager = Glide.with(G.context)
        manager.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
        manager.load(userProfileData.profileImg)
            .into(profileImage.photo)
        // The profile's online value must be non-null here.
        setOnlineStatusUI(online!!)
        nameText.text = userProfileData.name
        infoView.setProfileData(userProfileData, tutor)
    }

    fun setUserId(id: String) {
        unbindUser()
        userId = id
        // Children are made invisible rather than gone, so the row keeps its space while the
        // profile loads.
        Utils.setChildrenVisibility(this, View.INVISIBLE)

        userListener = object : CacheListener<String, UserProfileData> {
            override fun onValueChanged(key: String, value: UserProfileData?) {
                // unbindUser removes this listener and clears userId before bind shows the
                // profile; the value must be non-null.
                if (userId != null && userId == key) {
                    unbindUser()
                    bind(value!!)
                }
            }
        }

        G.cacheManager.profileCache.addListener(id, userListener)
    }
}
