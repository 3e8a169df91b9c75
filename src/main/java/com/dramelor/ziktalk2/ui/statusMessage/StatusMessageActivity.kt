/*
 * Hosts StatusMessageFragment as the only fragment of an activity locked to portrait, and the
 * toolbar home button leaves it through onBackPressed.
 */
package com.dramelor.ziktalk2.ui.statusMessage

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.fragment.app.Fragment

import com.dramelor.ziktalk2.ui.SingleFragmentActivity

/**
 * 상태 메시지 편집 화면
 */
class StatusMessageActivity : SingleFragmentActivity() {
    override fun createFragment(): Fragment {
        return StatusMessageFragment.newInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    }

    /**
     * Returns true without adding any items, so the menu is displayed as the superclass prepared
     * it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        return true
    }

    /**
     * Every item is reported as handled, including ids other than home, which do nothing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

}
