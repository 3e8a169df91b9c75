/*
 * Opens the review list screen for one reviewed id. createIntent packs the id, type, review count,
 * rating and range into one serializable argument stored under the "argument" extra, and
 * createFragment unpacks it to build a ReviewFragment.
 */
package com.dramelor.ziktalk2.ui.review

import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.ReviewActivityArgument
import com.dramelor.ziktalk2.ui.SingleFragmentActivity

class ReviewActivity : SingleFragmentActivity() {
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		super.onCreateOptionsMenu(menu)
		menuInflater.inflate(R.menu.basic_menu, menu)
		return true
	}

	/**
	 * Returns true for every item, so any menu item counts as handled, though only the home item
	 * goes back.
	 */
	override fun onOptionsItemSelected(item: MenuItem) = true.also {
		when (item.itemId) {
			android.R.id.home -> onBackPressed()
		}
	}

	/**
	 * Needs the "argument" extra that createIntent sets; a launch without it fails on the non-null
	 * assertion or the cast.
	 */
	override fun createFragment(): Fragment =
		ReviewFragment.newInstance(intent.extras!!.getSerializable("argument") as ReviewActivityArgument)

	companion object {
		fun createIntent(context: Context?,
		                 id: String,
		                 type: Int,
		                 numReviews: Int,
		                 rating: Double?,
		                 start: Int,
		                 end: Int): Intent {
			val intent = Intent(context, ReviewActivity::class.java)
			val argument = ReviewActivityArgument()
			argument.id = id
			argument.type = type
			argument.numReviews = numReviews
			argument.rating = rating
			argument.setStart(start)
			argument.setEnd(end)
			intent.putExtra("argument", argument)
			return intent
		}
	}
}
