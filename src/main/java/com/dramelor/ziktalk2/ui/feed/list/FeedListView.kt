/*
 * Hosts the feed screen: it inflates its layout and hands the activity to the inner view, which
 * loads and shows the posts. A sign-up bar, shown only to guests, opens the main screen as a new
 * task. The write button opens the post editor after checks on the profile and on guest state.
 * scrollToTop just forwards to the inner view.
 */
package com.dramelor.ziktalk2.ui.feed.list

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.feed.write.FeedWriteActivity
import com.dramelor.ziktalk2.ui.main.MainActivity
import com.dramelor.ziktalk2.ui.view.snackbar.ZikSnackBar

@SuppressLint("ViewConstructor")
class FeedListView(val activity: AppCompatActivity) :
    ConstraintLayout(activity) {
    private lateinit var bottomView: View
    private lateinit var writePostImage: ImageView
    private lateinit var childMainView: FeedListViewInner

    init {
        initView()
    }

    private fun openMainScreen() {
        MainActivity.startNewTask(context)
    }

    private fun openWritePost() {
        if (!G.isGuest()) {
            context.startActivity(FeedWriteActivity.createIntent(context, false, null))
        } else {
            Toast.makeText(context, R.string.please_login, Toast.LENGTH_LONG).show()
        }
    }

    fun initView() {
        // The inner view's constructor only inflates its layout and finds its children later, in
        // its own initView, so that call must follow this inflate.
        inflate(context, R.layout.view_feed_list, this)
        bottomView = findViewById(R.id.view_feed_list_layout_register)
        writePostImage = findViewById(R.id.view_feed_list_image_post)
        childMainView = findViewById(R.id.view_feed_list_child)
        childMainView.initView(activity)

        bottomView.visibility = if (G.isGuest()) View.VISIBLE else View.GONE
        bottomView.setOnClickListener {
            openMainScreen()
        }

        writePostImage.setOnClickListener {
            val data = G.userProfile
            // A missing profile also shows the restriction snackbar, so the toast in openWritePost
            // is reached only by a guest whose profile is set.
            if (data == null || data.flagBlacked()) {
                ZikSnackBar.showAccountRestricted(activity)
            } else {
                openWritePost()
            }
        }
    }

    fun scrollToTop() {
        childMainView.scrollToTop()
    }
}
