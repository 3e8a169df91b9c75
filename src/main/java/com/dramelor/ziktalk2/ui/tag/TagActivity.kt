/*
 * Hosts the tag-editing fragment from createFragment on a portrait-locked screen and treats the
 * toolbar home button as a back press.
 */
package com.dramelor.ziktalk2.ui.tag

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.dramelor.ziktalk2.ui.SingleFragmentActivity

class TagActivity : SingleFragmentActivity() {

  override fun createFragment(): Fragment {
    return TagFragment.newInstance()
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestedOrientation =
      ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    super.onCreateOptionsMenu(menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onBackPressed()
    }
    // Returns true for every item, so any menu selection counts as handled, not only home.
    return true
  }

}
