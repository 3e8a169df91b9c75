/*
 * Adapts the shared people user row for the registration follow list. It shows the follow icon and
 * label according to whether the user is already followed, hides the bottom area on the signed-in
 * user's own row, and turns off opening a profile.
 */
package com.dramelor.ziktalk2.ui.main.login.register.follow

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleUserItemView

class RegisterFollowPeopleUserItemView(context: Context) : PeopleUserItemView(context) {
    override fun hideBottomHolder() {
        // The !! throws if this runs before profile data is set on the row.
        if (mUserProfileData!!.id != G.userId) {
            if (mUserProfileData!!.flagImFollowing()) {
                findViewById<ImageView>(R.id.uiFollowIcon).setImageResource(R.drawable.follow_fill)
                findViewById<TextView>(R.id.uiFollowText).setText(R.string.status_following)
            } else {
                findViewById<ImageView>(R.id.uiFollowIcon).setImageResource(R.drawable.follow_line)
                findViewById<TextView>(R.id.uiFollowText).setText(R.string.status_follow)
            }
            // Visibility is set in both branches, so a recycled row never keeps the previous row's
            // state.
            findViewById<ConstraintLayout>(R.id.uiHolderBottom).visibility = View.VISIBLE
        } else
            findViewById<ConstraintLayout>(R.id.uiHolderBottom).visibility = View.GONE

    }

    override fun openPersonProfile() {
        // Opening a profile is disabled on the registration screen
    }

}
