/*
 * Hosts SelfIntroFragment as the single fragment of a SingleFragmentActivity and fixes the screen
 * to portrait. The toolbar home button is turned into a back press.
 */
package com.dramelor.ziktalk2.ui.selfIntro

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.dramelor.ziktalk2.ui.SingleFragmentActivity

class SelfIntroActivity : SingleFragmentActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    super.onCreateOptionsMenu(menu)
    return true
  }

  /**
   * Every item is reported as handled. Only home triggers back navigation, and any other id is
   * consumed without doing anything.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
        return true
      }
      else -> return true
    }
  }

  override fun createFragment(): Fragment {
    return SelfIntroFragment.newInstance()
  }
}
