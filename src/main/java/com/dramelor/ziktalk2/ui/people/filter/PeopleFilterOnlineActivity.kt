/*
 * A single-fragment screen that hosts PeopleFilterOnlineFragment; other screens get an Intent to
 * open it from the companion's createIntent.
 */
package com.dramelor.ziktalk2.ui.people.filter

import android.content.Context
import android.content.Intent
import android.view.MenuItem

import androidx.fragment.app.Fragment

import com.dramelor.ziktalk2.ui.SingleFragmentActivity

class PeopleFilterOnlineActivity : SingleFragmentActivity() {

    override fun createFragment(): Fragment {
        return PeopleFilterOnlineFragment.newInstance()
    }

    /**
     * The toolbar home button acts as Back, and true is returned for every item, so every menu
     * selection counts as handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this.onBackPressed()
        }
        return true
    }

    companion object {
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, PeopleFilterOnlineActivity::class.java)
            return intent
        }
    }
}
