/*
 * Hosts a FollowFragment built from the "id" string and "kind" int extras that createIntent
 * writes; a missing kind extra falls back to 0, and the home button acts as back.
 */
package com.dramelor.ziktalk2.ui.follow

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.dramelor.ziktalk2.ui.SingleFragmentActivity

class FollowActivity: SingleFragmentActivity() {
    override fun createFragment(): Fragment {
        val id: String? = intent.getStringExtra("id")
        val kind = intent.getIntExtra("kind", 0)
        return FollowFragment.newInstance(id, kind)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, so any menu item counts as handled, not only home.
        return true
    }

    companion object {
        fun createIntent(context: Context, id: String, kind: Int): Intent {
            val intent = Intent(context, FollowActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("kind", kind)
            return intent
        }
    }
}
