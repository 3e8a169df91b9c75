/*
 * Drives a list built from mIds, where the string "ContentItemView" marks the lesson content row
 * and every other entry is a user id shown as a tutor row. A tutor row binds at once when the
 * profile cache holds that user. Otherwise it waits on a cache listener while Nexus fetches the
 * profile. Attach and detach events go on to the owner's callbacks.
 */
package com.dramelor.ziktalk2.ui.lesson.detail

import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.global.GlobalCall
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity

class LessonDetailAdapter(val context: AppCompatActivity,
                          var mContentItemViewHolder: LessonDetailViewHolder,
                          private val lessonId: String?,
                          private val onViewAttached: (LessonDetailViewHolder) -> Unit,
                          private val onViewDetached: (LessonDetailViewHolder) -> Unit
) : RecyclerView.Adapter<LessonDetailViewHolder>()
{
    /**
     * Row order and count come from this list, which the owner fills.
     */
    var mIds: ArrayList<String> = arrayListOf()

    private var scrollListener: EndlessScrollListener? = null

    override fun onBindViewHolder(holder: LessonDetailViewHolder, position: Int) {
        ZLog.d("LessonDetailAdapter", "TutorAdapter.onBindViewHolder : pos=$position")
        if (position < itemCount) {
            val userId = mIds[position]
            // The content row needs no binding because its holder arrives ready made.
            if (userId != "ContentItemView") {
                val uiItemView = holder.itemView as LessonDetailTutorItemView

                val data = G.cacheManager.profileCache.get(userId)
                if (data != null) {
                    uiItemView.bind(data)
                } else {
                    // The row stays blank and listening; once the fetched profile lands in the
                    // cache, the listener set in setUserId calls bind.
                    uiItemView.setUserId(userId)
                    Nexus.getUserProfileCache(userId)
                }
            }
        }

        // Fires on each bind of the fifth-last row, e.g. position 15 of 20 items, before the end
        // is reached.
        if (position == itemCount - 5) {
            scrollListener?.onScroll(position)
        }
    }

    /**
     * Type 0 is the content row and type 1 a tutor row; onCreateViewHolder handles only these two
     * values.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mIds[position] != "ContentItemView") {
            1
        } else {
            0
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): LessonDetailViewHolder {
        return when (viewType) {
            // Returns the holder passed to the constructor instead of building a new one.
            0 -> { mContentItemViewHolder }
            1 -> {
                val uiProfileView = LessonDetailTutorItemView(context,
                    {
                        if (it != null) {
                            PersonProfileActivity.start(context, it.id)
                        }
                    },
                    {
                    // A guest gets a login prompt, and a tap on one's own row gets an error toast.
                    // A null profile, before bind runs, does nothing. Any other user starts a talk
                    // carrying this lesson id.
                    when {
                        G.isGuest() -> Toast.makeText(context, R.string.please_login, Toast.LENGTH_SHORT).show()
                        it != null -> if (it.id != G.userId) GlobalCall.startTalking(context, it, lessonId) else Toast.makeText(context, R.string.error_call_to_myself, Toast.LENGTH_SHORT).show() }
                    })

                LessonDetailViewHolder(uiProfileView)
            }
            else -> throw AssertionError("Wrong Condition!")
        }
    }

    override fun onViewAttachedToWindow(holder: LessonDetailViewHolder) {
        super.onViewAttachedToWindow(holder)
        onViewAttached(holder)
    }

    override fun onViewDetachedFromWindow(holder: LessonDetailViewHolder) {
        super.onViewDetachedFromWindow(holder)
        onViewDetached(holder)
    }

    override fun getItemCount(): Int {
        return mIds.size
    }
}
