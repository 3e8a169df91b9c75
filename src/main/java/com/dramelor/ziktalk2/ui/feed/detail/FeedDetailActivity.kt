/*
 * Hosts the feed detail screen as one fragment built from intent extras, and relays activity-level
 * events to its fragments. newIntent writes five extras under fixed string keys and createFragment
 * reads them back under the same keys, so both sides must change together. Activity results and
 * permission results go to every attached fragment, and back navigation also hides the record
 * panel and the soft keyboard.
 */
package com.dramelor.ziktalk2.ui.feed.detail

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.SingleFragmentActivity
import com.dramelor.ziktalk2.ui.extension.TagEditText
import com.dramelor.ziktalk2.ui.record.RecordPlayer

class FeedDetailActivity : SingleFragmentActivity() {

    companion object {
        /**
         * Builds the launch intent; positionCommentId may be null, in which case the extra is
         * stored as null and createFragment reads it back as null.
         */
        fun newIntent(
            context: Context,
            id: String,
            flagKeyboard: Boolean,
            flagLoadingFrame: Boolean,
            positionSetting: Int,
            positionCommentId: String? = null
        ): Intent {

            val intent = Intent(context, FeedDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("flagKeyboard", flagKeyboard)
            intent.putExtra("flagLoadingFrame", flagLoadingFrame)
            intent.putExtra("positionSetting", positionSetting)
            intent.putExtra("positionCommentId", positionCommentId)
            return intent
        }
    }

    /**
     * Requires extras and a non-null id, otherwise the !! calls throw; a missing boolean extra
     * reads as false and a missing int as 0.
     */
    override fun createFragment(): Fragment {

        val id = intent.extras!!.getString("id")
        val flagKeyboard = intent.extras!!.getBoolean("flagKeyboard")
        val flagLoadingFrame = intent.extras!!.getBoolean("flagLoadingFrame")
        val positionSetting = intent.extras!!.getInt("positionSetting")
        val positionCommentId = intent.extras!!.getString("positionCommentId")
        return FeedDetailFragment.newInstance(
            id!!,
            flagKeyboard,
            flagLoadingFrame,
            positionSetting,
            positionCommentId
        )
    }

    /**
     * Hands each result to every fragment the manager holds, whatever requestCode it carries,
     * leaving each fragment to pick out its own request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val frgs = supportFragmentManager.fragments
        for (fragment in frgs) {
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Standard back handling runs first; the cleanup runs only when the detail fragment instance
     * is available, hiding its record panel and then closing the keyboard through the window token
     * of the uiInput field.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val feedDetailFragment = FeedDetailFragment.getInstance().get()
        if (feedDetailFragment != null) {
            feedDetailFragment.hideRecordPanel()
            RecordPlayer.currentPlayer

            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val mEditText = findViewById<TagEditText>(R.id.uiInput)
            inputMethodManager.hideSoftInputFromWindow(mEditText.windowToken, 0)
        }
    }

    /**
     * Every menu item is reported as handled, but only the toolbar home arrow triggers the back
     * path.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

    /**
     * Forwards permission outcomes to all fragments, in the same way as activity results.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val frgs = supportFragmentManager.fragments
        for (fragment in frgs) {
            fragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
