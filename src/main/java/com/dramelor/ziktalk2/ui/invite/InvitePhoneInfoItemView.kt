/*
 * Row view for one phone contact in the invite list: it inflates its layout once when constructed,
 * and bind copies an item's name, selection and invited flag onto the child views. Selection can
 * later be redrawn alone with setCheckImage, and the check column hidden with
 * setCheckHolderVisible.
 */
package com.dramelor.ziktalk2.ui.invite

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.InvitePhoneInfoData

class InvitePhoneInfoItemView(context: Context) : LinearLayout(context) {
    /**
     * Set only by bind; reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mData: InvitePhoneInfoData

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        // Full width and content height, so each row spans the list horizontally.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_invite_phone_info_item, this)
    }

    fun setCheckImage(isSelected: Boolean) {
        val checkImage = findViewById<View>(R.id.uiCheckImage) as ImageView
        // A null drawable clears the image, so an unselected row shows no check mark.
        val image = if (isSelected) ResourcesCompat.getDrawable(resources, R.drawable.check_8dp, null) else null
        checkImage.setImageDrawable(image)
    }

    fun setCheckHolderVisible(visible: Boolean) {
        val checkHolder = findViewById<View>(R.id.uiHolderCheck) as FrameLayout
        // GONE rather than INVISIBLE, so the hidden holder also gives up its layout space.
        checkHolder.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun bind(data: InvitePhoneInfoData) {
        mData = data

        setCheckImage(data.isSelected)

        val name = findViewById<View>(R.id.uiContactPersonInfo) as TextView
        name.text = mData.name

        val invitedMark = findViewById<View>(R.id.uiInvitedMark) as TextView
        invitedMark.visibility = if (mData.isInvited) View.VISIBLE else View.GONE
    }
}
