/*
 * Hosts PayoutInfoFragment through SingleFragmentActivity, adds the profile menu, and closes on
 * back or the home button.
 */
package com.dramelor.ziktalk2.ui.payout

import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.SingleFragmentActivity

class PayoutInfoActivity : SingleFragmentActivity() {

    override fun createFragment(): Fragment  = PayoutInfoFragment.newInstance()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.profile_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId
        when (id) {

            android.R.id.home -> onBackPressed()
        }
        // Every item is reported handled, including menu items other than home, on which this
        // method takes no action.
        return true
    }

    override fun onBackPressed() {
        finish()
    }
}
