/*
 * A full-width row inflated from view_people_filter_online_user with nothing to bind itself;
 * PeopleViewAdapter finds its grid and root by id and fills or hides them.
 */
package com.dramelor.ziktalk2.ui.people.created.cells

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dramelor.ziktalk2.R

/**
 * The people list's strip of users online now; the adapter fills its grid (uiOnlineFilterContainer).
 */
class PeopleFilterOnlineUserView(context: Context) : LinearLayout(context) {
    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.view_people_filter_online_user, this)
    }
}
