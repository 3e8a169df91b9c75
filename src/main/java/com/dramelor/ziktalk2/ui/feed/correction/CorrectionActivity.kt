/*
 * Hosts a single fragment built from intent extras: an id, the isRoutePostDetail flag and an
 * optional comment being edited, which are null, false and null when absent. createIntent writes
 * the same keys that createFragment reads. The toolbar home button acts as back.
 */
package com.dramelor.ziktalk2.ui.feed.correction

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.dramelor.ziktalk2.data.CommentData2
import com.dramelor.ziktalk2.ui.SingleFragmentActivity

class CorrectionActivity : SingleFragmentActivity() {
    override fun createFragment(): Fragment {
        return CorrectionFragment.newInstance(
            intent.extras?.getString("id"),
            intent.extras?.getBoolean("isRoutePostDetail") ?: false,
            intent.extras?.getSerializable("editingCommentData") as CommentData2?
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        // Every menu item is reported as handled, including ones not matched above.
        return true
    }

    companion object {
        fun createIntent(
            context: Context?,
            id: String?,
            isRoutePostDetail: Boolean,
            editingCommentData: CommentData2? = null
        ): Intent =
            Intent(context, CorrectionActivity::class.java).apply {
            putExtra("id", id)
            putExtra("isRoutePostDetail", isRoutePostDetail)
            putExtra("editingCommentData", editingCommentData)
        }
    }
}
