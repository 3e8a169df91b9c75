/*
 * showMessage both draws a message and records its three inputs in the public fields. A caller can
 * therefore pass one slot's fields to another slot's showMessage to move the content along. The
 * layout is inflated into this view once, at construction.
 */
package com.dramelor.ziktalk2.ui.call

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dramelor.ziktalk2.R

/**
 * One slot of the call's system messages: the text, with the photo of the user it is about when
 * there is one. What it shows is kept so the slot's content can move to the next slot.
 */
class CallSystemMessageItemView(context: Context) : LinearLayout(context) {
    var mDataMessage: String = ""
    var mDataProfileImage: String? = null
    /**
     * Recorded only so it can be copied; nothing here displays it.
     */
    var mDataUserType: Int? = null
    private val photo: ImageView
    private val text: TextView

    init {
        inflate(context, R.layout.view_call_system_message_item, this)
        photo = findViewById(R.id.uiSystemMessagePhoto)
        text = findViewById(R.id.uiSystemMessageText)
    }

    fun showMessage(message: String, profileImage: String?, userType: Int?) {
        mDataMessage = message
        mDataProfileImage = profileImage
        mDataUserType = userType
        text.text = message
        // A null or empty photo URL hides the image and skips loading. Otherwise Glide loads the
        // photo circle-cropped and shows the default avatar until it arrives.
        photo.visibility = if (profileImage.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!profileImage.isNullOrEmpty()) {
            Glide.with(context).load(profileImage).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.nobody_64dp)).into(photo)
        }
    }
}
