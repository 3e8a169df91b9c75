/*
 * Supplies the rows of a profile-editing list from a list of ProfileEditInfo items and picks a
 * layout for each row from the item's runtime type. getItemViewType maps each item class to a type
 * number. getView branches on that number: it inflates a layout once, stores the looked-up child
 * views in a holder set as the view's tag, and on reuse reads the holder back to rebind text,
 * visibility and any photo. On photo and value rows, a non-empty warning message hides the content
 * views and shows the warning in their place. Photos are loaded through Glide using G.context.
 */
package com.dramelor.ziktalk2.ui.profileEdit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditInfo
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditSeparatorInfo
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditSeparatorShortInfo
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditTitleCategoryInfo
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditTitlePhotoInfo
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditTitleValueInfo
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditTitleWidePhotoInfo

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * ListView hands getView a convertView only if it was built for the same view type, so each branch
 * can cast the reused view's tag to its own holder class.
 */
class ProfileEditInfoListAdapter(context : Context?, mInfos : List<ProfileEditInfo>) : BaseAdapter() {
    /**
     * Empty holders are tagged onto separator rows, which have nothing to bind after they are
     * inflated.
     */
    class ProfileEditSeparatorShortInfoHolder()
    class ProfileEditSeparatorInfoHolder()
    class ProfileEditTitleCategoryInfoHolder() {
        lateinit var mUITitle : TextView
    }
    /**
     * Child views are looked up by id once when the row is inflated, so rebinding a reused row
     * skips findViewById.
     */
    class ProfileEditTitlePhotoInfoHolder() {
        lateinit var mUITitle : TextView
        lateinit var mUIWarningMessage : TextView
        lateinit var mUIPlaceHolder : TextView
        lateinit var mUIPhoto : ImageView
    }
    /**
     * Same fields and ids as the photo holder, but they are filled from the wide-photo layout.
     */
    class ProfileEditTitleWidePhotoInfoHolder() {
        lateinit var mUITitle : TextView
        lateinit var mUIWarningMessage : TextView
        lateinit var mUIPlaceHolder : TextView
        lateinit var mUIPhoto : ImageView
    }
    /**
     * The value row has a text value where the photo rows have an ImageView.
     */
    class ProfileEditTitleValueInfoHolder() {
        lateinit var mUITitle : TextView
        lateinit var mUIWarningMessage : TextView
        lateinit var mUIPlaceHolder : TextView
        lateinit var mUIValue : TextView
    }

    /**
     * Holds the caller's list by reference, so getCount and getView see whatever the list contains
     * at the time of each call.
     */
    private val items = mInfos
    /**
     * The context must not be null, because a null context makes this cast throw while the adapter
     * is being constructed.
     */
    private val layoutInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * Ids are positions, so they do not follow an item if the list is reordered.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Type numbers 0 to 6 must stay below this count; number 3 is never returned by
     * getItemViewType.
     */
    override fun getViewTypeCount(): Int = 7

    override fun getItemViewType(position : Int): Int {
        val item = items[position]

        // For example, a ProfileEditTitlePhotoInfo at position 3 yields 4, and getView takes the
        // photo branch. -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, so such rows are not recycled.
        return when(item) {
            is ProfileEditSeparatorShortInfo -> 0
            is ProfileEditSeparatorInfo -> 1
            is ProfileEditTitleCategoryInfo -> 2
            is ProfileEditTitlePhotoInfo -> 4
            is ProfileEditTitleWidePhotoInfo -> 5
            is ProfileEditTitleValueInfo -> 6
            else -> -1
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertViewWorking = convertView
        val item = items[position]
        // The branch is chosen from the same mapping ListView uses for recycling, which keeps the
        // holder casts below consistent with the reused view.
        val itemType = getItemViewType(position)

        // Separator rows are only inflated; a reused separator view is returned as it is.
        if(itemType == 0) // ProfileEditSeparatorShortInfo
        {
            if(convertViewWorking == null)
            {
                convertViewWorking = layoutInflater.inflate(R.layout.view_common_separator_1px, parent, false) as View
                val holder = ProfileEditSeparatorShortInfoHolder()
                convertViewWorking.tag = holder
            }
        }
        else if(itemType == 1) // ProfileEditSeparatorInfo
        {
            if(convertViewWorking == null)
            {
                convertViewWorking = layoutInflater.inflate(R.layout.view_separator_line, parent, false) as View
                val holder = ProfileEditSeparatorInfoHolder()
                convertViewWorking.tag = holder
            }
        }

        if(itemType == 2) // ProfileEditTitleCategoryInfo
        {
            var holder : ProfileEditTitleCategoryInfoHolder

            if(convertViewWorking == null)
            {
                convertViewWorking = layoutInflater.inflate(R.layout.profile_edit_title_category_info, parent, false) as View
                holder = ProfileEditTitleCategoryInfoHolder()
                holder.mUITitle = convertViewWorking.findViewById<TextView>(R.id.uiTitle)
                convertViewWorking.tag = holder
            }
            else
            {
                // The tag was set when this view was first inflated for the same type, so the cast
                // matches.
                holder = convertViewWorking.tag as ProfileEditTitleCategoryInfoHolder
            }

            val titleCategoryInfo = item as ProfileEditTitleCategoryInfo
            // Rebinding happens on both fresh and reused views, so a recycled row never keeps an
            // earlier item's title.
            holder.mUITitle.text = titleCategoryInfo.title
        }
        else if(itemType == 4) // ProfileEditTitlePhotoInfo
        {
            val holder : ProfileEditTitlePhotoInfoHolder

            if(convertViewWorking == null)
            {
                convertViewWorking = layoutInflater.inflate(R.layout.profile_edit_title_photo_info, parent, false) as View
                holder = ProfileEditTitlePhotoInfoHolder()
                holder.mUITitle = convertViewWorking.findViewById<TextView>(R.id.uiTitle)
                holder.mUIWarningMessage = convertViewWorking.findViewById<TextView>(R.id.uiWarningMessage)
                holder.mUIPlaceHolder = convertViewWorking.findViewById<TextView>(R.id.uiPlaceholder)
                holder.mUIPhoto = convertViewWorking.findViewById<ImageView>(R.id.uiPhoto)
                convertViewWorking.tag = holder
            }
            else
            {
                holder = convertViewWorking.tag as ProfileEditTitlePhotoInfoHolder
            }

            val titlePhotoInfo = item as ProfileEditTitlePhotoInfo
            holder.mUITitle.text = titlePhotoInfo.title
            holder.mUIWarningMessage.text = titlePhotoInfo.warningMessage
            holder.mUIPlaceHolder.text = titlePhotoInfo.placeHolder

            // An empty warning shows the photo and placeholder. Any other warning hides both and
            // shows the warning text alone, with its text already set above.
            if(titlePhotoInfo.warningMessage.isEmpty()) {
                holder.mUIPhoto.visibility = View.VISIBLE
                holder.mUIPlaceHolder.visibility = View.VISIBLE
                holder.mUIWarningMessage.visibility = View.GONE

                // With an empty url no load is started, and any earlier load and image are
                // cleared from the ImageView.
                if(!titlePhotoInfo.url.isEmpty()) {
                    val manager = Glide.with(G.context)
                    // The placeholder is set as a default on the request manager before load, so
                    // nobody_64dp shows while the url is fetched.
                    manager.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
                    // Loading into the ImageView ties the request to that view, so a reused row
                    // gets the new item's image.
                    manager.load(titlePhotoInfo.url).into(holder.mUIPhoto)
                } else {
                    Glide.with(G.context).clear(holder.mUIPhoto)
                    holder.mUIPhoto.setImageDrawable(null)
                }
            } else {
                // Hidden views are set back to VISIBLE on the next binding without a warning, so
                // reuse across items stays consistent.
                holder.mUIPhoto.visibility = View.GONE
                holder.mUIPlaceHolder.visibility = View.GONE
                holder.mUIWarningMessage.visibility = View.VISIBLE
            }
        }
        else if(itemType == 5) // ProfileEditTitleWidePhotoInfo
        {
            // Binds exactly like the photo branch but with the wide layout and holder, so changes
            // to one branch likely need the same change in the other.
            val holder : ProfileEditTitleWidePhotoInfoHolder

            if(convertViewWorking == null)
            {
                convertViewWorking = layoutInflater.inflate(R.layout.profile_edit_title_wide_photo_info, parent, false) as View
                holder = ProfileEditTitleWidePhotoInfoHolder()
                holder.mUITitle = convertViewWorking.findViewById<TextView>(R.id.uiTitle)
                holder.mUIWarningMessage = convertViewWorking.findViewById<TextView>(R.id.uiWarningMessage)
                holder.mUIPlaceHolder = convertViewWorking.findViewById<TextView>(R.id.uiPlaceholder)
                holder.mUIPhoto = convertViewWorking.findViewById<ImageView>(R.id.uiPhoto)
                convertViewWorking.tag = holder
            }
            else
            {
                holder = convertViewWorking.tag as ProfileEditTitleWidePhotoInfoHolder
            }

            val titleWidePhotoInfo = item as ProfileEditTitleWidePhotoInfo
            holder.mUITitle.text = titleWidePhotoInfo.title
            holder.mUIWarningMessage.text = titleWidePhotoInfo.warningMessage
            holder.mUIPlaceHolder.text = titleWidePhotoInfo.placeHolder

            if(titleWidePhotoInfo.warningMessage.isEmpty()) {
                holder.mUIPhoto.visibility = View.VISIBLE
                holder.mUIPlaceHolder.visibility = View.VISIBLE
                holder.mUIWarningMessage.visibility = View.GONE

                // An empty url clears the view rather than leaving a recycled row's previous
                // image.
                if(!titleWidePhotoInfo.url.isEmpty()) {
                    val manager = Glide.with(G.context)
                    manager.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
                    manager.load(titleWidePhotoInfo.url).into(holder.mUIPhoto)
                } else {
                    Glide.with(G.context).clear(holder.mUIPhoto)
                    holder.mUIPhoto.setImageDrawable(null)
                }
            } else {
                // Same swap as the photo row: the warning replaces the image and placeholder.
                holder.mUIPhoto.visibility = View.GONE
                holder.mUIPlaceHolder.visibility = View.GONE
                holder.mUIWarningMessage.visibility = View.VISIBLE
            }
        }
        else if(itemType == 6) // ProfileEditTitleValueInfo
        {
            val holder : ProfileEditTitleValueInfoHolder

            if(convertViewWorking == null)
            {
                convertViewWorking = layoutInflater.inflate(R.layout.profile_edit_title_value_info, parent, false) as View
                holder = ProfileEditTitleValueInfoHolder()
                holder.mUITitle = convertViewWorking.findViewById<TextView>(R.id.uiTitle)
                holder.mUIWarningMessage = convertViewWorking.findViewById<TextView>(R.id.uiWarningMessage)
                holder.mUIPlaceHolder = convertViewWorking.findViewById<TextView>(R.id.uiPlaceholder)
                holder.mUIValue = convertViewWorking.findViewById<TextView>(R.id.uiValue)
                convertViewWorking.tag = holder
            }
            else
            {
                holder = convertViewWorking.tag as ProfileEditTitleValueInfoHolder
            }

            val titleValueInfo = item as ProfileEditTitleValueInfo
            holder.mUITitle.text = titleValueInfo.title
            holder.mUIWarningMessage.text = titleValueInfo.warningMessage
            holder.mUIPlaceHolder.text = titleValueInfo.placeHolder
            // The value text is set even when the value view is about to be hidden, so it is
            // already correct once the warning is gone.
            holder.mUIValue.text = titleValueInfo.value

            // For example, a warning of "" with value "Seoul" shows the value and placeholder; a
            // non-empty warning shows only the warning.
            if(titleValueInfo.warningMessage.isEmpty()) {
                holder.mUIValue.visibility = View.VISIBLE
                holder.mUIPlaceHolder.visibility = View.VISIBLE
                holder.mUIWarningMessage.visibility = View.GONE
            } else {
                holder.mUIValue.visibility = View.GONE
                holder.mUIPlaceHolder.visibility = View.GONE
                holder.mUIWarningMessage.visibility = View.VISIBLE
            }
        }

        // The returned view is the inflated or reused row; its holder stays in the tag for the
        // next reuse.
        return convertViewWorking
    }
}
