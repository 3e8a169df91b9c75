/*
 * A list row that shows one user's profile image, online mark and name from a UserProfileData, and
 * opens PersonProfileActivity for that user's id when its root frame is tapped. setData must run
 * before any tap can reach onClick, since onClick reads the lateinit profile and would throw
 * UninitializedPropertyAccessException otherwise.
 */
package com.dramelor.ziktalk2.ui.people.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView

import com.bumptech.glide.Glide

class PeopleFilterOnlineUserItemView : LinearLayout, View.OnClickListener {

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    private fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_people_filter_online_user_item, this)
    }

    /**
     * Called each time a child is added to this layout, so the click listener is attached during
     * inflation rather than in init.
     */
    override fun onViewAdded(view: View) {
        findViewById<FrameLayout>(R.id.uiRoot).setOnClickListener(this)
    }

    private lateinit var mUserProfileData: UserProfileData
    fun setData(userProfileData: UserProfileData) {
        // The stored profile is what onClick later reads; calling setData again replaces both the
        // shown data and the id that a tap opens.
        mUserProfileData = userProfileData
        Glide.with(G.context).load(userProfileData.profileImg).into(
            findViewById<CommonProfileImageView>(R.id.uiProfileImage).photo
        )
        findViewById<CommonProfileImageView>(R.id.uiProfileImage).setOnlineStatusMarkImageBy(userProfileData.online)
        findViewById<TextView>(R.id.uiName).text = userProfileData.name
    }

    override fun onClick(v: View) {
        when (v) {
            findViewById<FrameLayout>(R.id.uiRoot) -> {
                PersonProfileActivity.Companion.start(context, mUserProfileData.id)
            }
        }
    }

}
