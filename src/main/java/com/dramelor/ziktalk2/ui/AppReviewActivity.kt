/*
 * Shows the review prompt with three choices. Each choice stores, in G.appReviewData, the time it
 * was made, a fixed version code and whether to stop asking, then closes the screen. The writing
 * choice also opens the Play Store first.
 */
package com.dramelor.ziktalk2.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.AppReviewData

class AppReviewActivity : AppCompatActivity(), View.OnClickListener {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, AppReviewActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_review)

        // A touch outside the window does not close the prompt, so a stray tap cannot end it
        // without a choice being recorded.
        setFinishOnTouchOutside(false)

        findViewById<TextView>(R.id.uiWriting).setOnClickListener(this)
        findViewById<TextView>(R.id.uiNeverAskAgain).setOnClickListener(this)
        findViewById<TextView>(R.id.uiClose).setOnClickListener(this)
    }

    /**
     * Compares the tapped view with each button found by id, and any other view returns without
     * recording or finishing.
     */
    override fun onClick(view: View?) {
        val reviewData : AppReviewData
        if (view == findViewById<TextView>(R.id.uiWriting)) {
            //구글 플레이스토어에서 리뷰를 하도록 이동
            Utils.openPlayStore(G.context)
            reviewData = buildReviewData(false)
            G.appReviewData = reviewData
        }
        else if (view == findViewById<TextView>(R.id.uiNeverAskAgain)) {
            // Only this choice sets neverAskAgain to true, while writing and closing both record
            // false.
            reviewData = buildReviewData(true)
            G.appReviewData = reviewData
        }
        else if (view == findViewById<TextView>(R.id.uiClose)) {
            reviewData = buildReviewData(false)
            G.appReviewData = reviewData
        }
        else {
            return
        }

        finish()
    }

    private fun buildReviewData(neverAskAgain: Boolean) : AppReviewData {
        val appReviewData = AppReviewData()
        // time is epoch milliseconds, and appVersionCode is always 724 rather than read from the
        // installed package.
        appReviewData.time = System.currentTimeMillis()
        appReviewData.appVersionCode = 724
        appReviewData.neverAskAgain = neverAskAgain
        return appReviewData
    }
}
