/*
 * Maps each entry of the shared infos list to one of four cell kinds by its class and builds the
 * matching view. Binding fills only the speaks, online and user cells. User rows come from the
 * profile cache or, on a miss, show only the id and ask Nexus for the profile. Each time the row
 * five from the end is bound, the endless scroll listener is told, so more entries can be added to
 * infos.
 */
package com.dramelor.ziktalk2.ui.people.created.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.AutoHeightGridAdapter
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleCellType
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleFilterOnlineUserView
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleFilterSpeaksItemView
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleLessonInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleLessonView
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleOnlineUserInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleSpeaksInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleUserInfo
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleUserItemView
import com.dramelor.ziktalk2.ui.people.filter.PeopleFilterOnlineUserItemView
import com.dramelor.ziktalk2.ui.view.AutoHeightGridView

/**
 * The People page's rows: the lesson cell, the speaks filter (whose change calls onSpeaksChanged),
 * the online strip and one row per user. Binding the fifth row from the end asks for the next page.
 */
class PeopleViewAdapter(
    private val activity: AppCompatActivity,
    private val infos: MutableList<PeopleInfo>,
    private val onSpeaksChanged: () -> Unit
) : RecyclerView.Adapter<PeopleViewAdapter.ViewHolder>() {
    /**
     * Set after construction; until then, reaching the end of the list asks for nothing.
     */
    private var scrollListener: EndlessScrollListener? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Returns the adapter's own list, not a copy, so whoever changes it must notify the adapter.
     */
    fun getInfos() = infos

    fun setEndlessScrollListener(listener: EndlessScrollListener) {
        scrollListener = listener
    }

    override fun getItemCount() = infos.size

    /**
     * Anything that is not lesson, speaks or online falls to CELL_USER, and onBindViewHolder fills
     * such a row only when it is a PeopleUserInfo.
     */
    override fun getItemViewType(position: Int) = when (infos[position]) {
        is PeopleLessonInfo -> PeopleCellType.CELL_LESSON
        is PeopleSpeaksInfo -> PeopleCellType.CELL_SPEAKS
        is PeopleOnlineUserInfo -> PeopleCellType.CELL_ONLINE_USER
        else -> PeopleCellType.CELL_USER
    }.code

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(when (viewType) {
        PeopleCellType.CELL_LESSON.code -> PeopleLessonView(activity)
        PeopleCellType.CELL_SPEAKS.code -> PeopleFilterSpeaksItemView(activity, onSpeaksChanged)
        PeopleCellType.CELL_ONLINE_USER.code -> PeopleFilterOnlineUserView(activity)
        else -> PeopleUserItemView(activity)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (val info = infos[position]) {
            is PeopleSpeaksInfo -> (holder.itemView as PeopleFilterSpeaksItemView).applyLanguageVisibility()
            is PeopleOnlineUserInfo -> {
                // New item views are built on every bind, one per profile, and the grid gets a
                // fresh adapter over them.
                val userViews = info.profiles.map { profile ->
                    PeopleFilterOnlineUserItemView(activity).also { it.setData(profile) }
                }
                holder.itemView.findViewById<AutoHeightGridView>(R.id.uiOnlineFilterContainer).adapter = AutoHeightGridAdapter(userViews)
                // With no online profiles, the whole strip is hidden rather than shown empty.
                holder.itemView.findViewById<LinearLayout>(R.id.uiRoot).visibility = if (userViews.isEmpty()) View.GONE else View.VISIBLE
            }
            is PeopleUserInfo -> {
                val view = holder.itemView as PeopleUserItemView
                val data = G.cacheManager.profileCache.get(info.mId)
                // On a miss the row shows only the id. A later bind of this position, once the
                // profile is cached, takes the else branch.
                if (data == null) {
                    view.setUserId(info.mId)
                    Nexus.getUserProfileCache(info.mId)
                } else {
                    view.setProfileData(data)
                }
            }
        }
        // With 30 rows this fires when position 25 is bound, and again each time that row is bound
        // anew; with fewer than five rows it never fires.
        if (position == itemCount - 5) scrollListener?.onScroll(position)
    }
}
