/*
 * Inflates one blocked-profile row and fills it from a BasicProfileData. bind stores the profile,
 * loads its photo with Glide or falls back to a placeholder, and sets the name text and the
 * unblock view's tag.
 */
package com.dramelor.ziktalk2.ui.block

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.BasicProfileData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.view_block_list_item.view.*

class BlockListItemView(context: Context) : LinearLayout(context) {
    // This is set only by bind; the adapter's click handler reads it.
    lateinit var mBasicProfileData: BasicProfileData

    init {
        // No attributes or style are passed, because this view is only built in code.
        initView(null, 0)
    }

    private fun initView(attrs: AttributeSet?, defStyle: Int) {

        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val layoutInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.view_block_list_item, this)
    }

    fun bind(basicProfileData: BasicProfileData) {
        this.mBasicProfileData = basicProfileData

        val url = basicProfileData.profilePhotoUrl
        // A null URL starts no image load; the row is cleared to the placeholder.
        if (url != null) {
            val requestManager = Glide.with(G.context)
            val requestOption = RequestOptions().placeholder(R.drawable.nobody_64dp)
            // The placeholder shows until the photo loads.
            requestManager.applyDefaultRequestOptions(requestOption)
            requestManager.load(url).into(uiProfileImage.photo)
        } else {
            // Clearing cancels any earlier load into this recycled view, so a late image cannot
            // replace the placeholder.
            Glide.with(G.context).clear(uiProfileImage.photo)
            uiProfileImage.photo.setImageResource(R.drawable.nobody_64dp)
        }

        var textView: TextView = uiName
        textView.text = basicProfileData.name

        textView = uiUnblock
        // The unblock view carries the profile id as its tag.
        textView.tag = basicProfileData.id
    }
}
