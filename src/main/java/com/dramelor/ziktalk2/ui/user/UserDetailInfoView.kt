/*
 * Shows a user's rating and review count, each inside its own holder that is hidden when the value
 * is absent, and hides the whole view when both holders are hidden. The child views are bound once
 * at construction. setProfileData sets every visibility explicitly on each call, so it can be
 * called again with other data.
 */
package com.dramelor.ziktalk2.ui.user

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.UserProfileData

/**
 * Only a constructor taking an AttributeSet is declared, so the view is built through layout
 * inflation.
 */
class UserDetailInfoView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {

    private lateinit var uiDetailInfoRatingValue: TextView
    private lateinit var uiHolderDetailInfoRating: View

    private lateinit var uiDetailInfoReviewsValue: TextView
    private lateinit var uiHolderDetailInfoReviews: View

    init {
        bindViews()
    }

    private fun bindViews() {
        // The children are attached to this view, which the findViewById calls below depend on.
        inflate(context, R.layout.view_user_detail_info, this)

        uiDetailInfoRatingValue = findViewById(R.id.uiDetailInfoRatingValue)
        uiHolderDetailInfoRating = findViewById(R.id.uiHolderDetailInfoRating)

        uiDetailInfoReviewsValue = findViewById(R.id.uiDetailInfoReviewsValue)
        uiHolderDetailInfoReviews = findViewById(R.id.uiHolderDetailInfoReviews)
    }

    fun setProfileData(userProfileData: UserProfileData, showRating: Boolean) {
        val rating = userProfileData.rating
        // A rating is shown only when requested, present, not NaN and non-zero, so 0.0 counts as
        // no rating.
        if (showRating && rating != null && !rating.isNaN() && rating != 0.0) {
            uiDetailInfoRatingValue.text = G.formatDecimal1.format(rating)
            uiHolderDetailInfoRating.visibility = View.VISIBLE
        } else {
            uiHolderDetailInfoRating.visibility = View.GONE
        }
        val numReviews = userProfileData.numReviews
        // Unlike the rating, a count of zero is still shown as "0".
        if (numReviews != null) {
            uiDetailInfoReviewsValue.text = numReviews.toString()
            uiHolderDetailInfoReviews.visibility = View.VISIBLE
        } else {
            uiHolderDetailInfoReviews.visibility = View.GONE
        }

        // Computed after both holders are set, so it reflects this call's data.
        visibility = if (uiHolderDetailInfoRating.visibility == View.GONE && uiHolderDetailInfoReviews.visibility == View.GONE)
            View.GONE else View.VISIBLE
    }

}
