/*
 * Renders one review row. The constructor inflates the row layout once, and bind fills in the
 * writer's photo, name, rating, date and comment from a ReviewData. A click opens the writer's
 * profile through the lateinit mReviewData, so bind must run before the first click.
 */
package com.dramelor.ziktalk2.ui.review

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.ReviewData
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class ReviewItemView : LinearLayout {
	private lateinit var mReviewData: ReviewData

	constructor(context: Context) : super(context) {
		initView(null, 0)
	}

	private fun initView(attrs: AttributeSet?, defStyle: Int) {
		// The row fills its parent's width and wraps its content's height.
		layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		inflater.inflate(R.layout.view_review_item, this)
		setOnClickListener { PersonProfileActivity.start(context, mReviewData.writerId) }
	}

	fun bind(reviewData: ReviewData) {
		this.mReviewData = reviewData
		val profile = reviewData.writerProfile

		// Fails if the review has no writerProfile; inside this block, this is the profile.
		with(profile!!) {
			// Loads the writer's photo into the row's profile image and shows the default
			// placeholder while it loads.
			Glide
				.with(G.context)
				.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
				.load(profilePhotoUrl)
				.into(this@ReviewItemView.findViewById<CommonProfileImageView>(R.id.uiProfileImage).photo)

			val name = findViewById<TextView>(R.id.uiName)
			// Here this.name is the profile's name, not the local TextView that shadows it.
			name.text = this.name

			val rating: Double? = reviewData.rating
			// Uses the same rule as the screen header: a null, NaN or zero rating hides the panel.
			if (rating?.isNaN() == false && rating != 0.0) {
				val ratingBar = findViewById<RatingBar>(R.id.uiRatingBar)
				ratingBar.rating = rating.toFloat()
				val txtRating = findViewById<TextView>(R.id.uiRatingPoints)
				txtRating.text = G.formatDecimal1.format(rating)
				val holderRating = findViewById<LinearLayout>(R.id.uiHolderRating)
				holderRating.visibility = View.VISIBLE
			} else {
				val holderRating = findViewById<LinearLayout>(R.id.uiHolderRating)
				holderRating.visibility = View.GONE
			}

			val date = GregorianCalendar(TimeZone.getDefault())
			val dateLastModified: Long? = reviewData.dateLastModified
			// A missing timestamp falls back to 0, the start of the epoch, shown in the device's
			// time zone.
			date.timeInMillis = dateLastModified ?: 0L
			val txtDate = findViewById<TextView>(R.id.uiDate)
			// The pattern comes from the date_format string resource and uses the default locale;
			// the formatter is built anew on every bind.
			val sdt = SimpleDateFormat(
				G.context.getString(R.string.date_format),
				Locale.getDefault()
			)
			txtDate.text = sdt.format(date.time)

			val text = reviewData.text
			// A null or empty text hides the comment. Each branch sets visibility explicitly
			// because recycled rows keep the state of their previous review.
			if (text?.isNotEmpty() == true) {
				val txtComment = findViewById<TextView>(R.id.uiComment)
				txtComment.text = reviewData.text
				txtComment.visibility = View.VISIBLE
			} else {
				val txtComment = findViewById<TextView>(R.id.uiComment)
				txtComment.visibility = View.GONE
			}
		}
	}
}
