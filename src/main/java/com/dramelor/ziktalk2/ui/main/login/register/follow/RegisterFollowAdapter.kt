/*
 * Binds registration follow entries to rows, choosing a header row or a user row by the entry's
 * type. User rows are filled from the profile cache when it holds the profile; otherwise the row
 * gets only the id and a profile fetch starts. The adapter reads the caller's infos list directly,
 * so callers change that list and then call notifyDataSetChanged.
 */
package com.dramelor.ziktalk2.ui.main.login.register.follow

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.nexus.Nexus

class RegisterFollowAdapter(private val context: Context, val infos: MutableList<RegisterFollowInfo>) :
        RecyclerView.Adapter<RegisterFollowViewHolder>() {
    private var loadMoreListener: EndlessScrollListener? = null

    override fun onBindViewHolder(holder: RegisterFollowViewHolder, position: Int) {
        if (position < itemCount){
            val info = infos[position]
            if (info is RegisterFollowUserInfo) {
                val view = holder.itemView as RegisterFollowPeopleUserItemView
                val id = info.userProfileData.id
                val data = G.cacheManager.profileCache.get(id)
                if (data != null) {
                    view.setProfileData(data)
                } else {
                    // The row holds only the id until the profile arrives; id!! throws if the
                    // profile has no id.
                    view.setUserId(id!!)
                    Nexus.getUserProfileCache(id)
                }
            }
        }
        // This fires when the row fifth from the end is bound; with 21 entries, that is position
        // 16.
        if (position == (itemCount - 5)) {
            loadMoreListener?.onScroll(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegisterFollowViewHolder {
        return if (viewType == RegisterFollowItemType.HEAD_CONTENT.code) {
            RegisterFollowViewHolder(RegisterFollowHeadContentItemView(context))
        } else if (viewType == RegisterFollowItemType.USER.code) {
            RegisterFollowViewHolder(RegisterFollowPeopleUserItemView(context))
        } else {
            // Reached when getItemViewType returns -1, that is, for an entry that is neither a
            // header nor a user.
            throw AssertionError("Wrong Condition!")
        }

    }

    fun setLoadMoreListener(loadMoreListener: EndlessScrollListener) {
        this.loadMoreListener = loadMoreListener
    }

    override fun getItemCount(): Int = infos.size

    override fun getItemViewType(position: Int): Int {
        val info = infos[position]
        val type = when (info) {
            is RegisterFollowHeadContentInfo -> RegisterFollowItemType.HEAD_CONTENT
            is RegisterFollowUserInfo -> RegisterFollowItemType.USER
            else -> return -1
        }
        return type.code
    }

}
