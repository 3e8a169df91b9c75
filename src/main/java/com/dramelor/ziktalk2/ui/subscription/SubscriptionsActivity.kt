/*
 * Hosts SubscriptionsFragment in a single-fragment activity that is locked to portrait and treats
 * the toolbar home button as back.
 */
package com.dramelor.ziktalk2.ui.subscription

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.dramelor.ziktalk2.ui.SingleFragmentActivity

class SubscriptionsActivity : SingleFragmentActivity() {

    override fun createFragment(): Fragment {
        return SubscriptionsFragment.newInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // portrait orientation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Returns true so the menu is shown, though no items are added here.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        // Every item counts as handled, including ones other than home.
        return true
    }
}
