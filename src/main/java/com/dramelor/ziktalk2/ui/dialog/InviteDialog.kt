/*
 * Shows a dialog with one button that passes the referral URL from G.referralInfo to
 * GlobalHelper.shareText and then closes the dialog.
 */
package com.dramelor.ziktalk2.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.global.GlobalHelper

class InviteDialog(activity: AppCompatActivity) : BaseDialog(activity) {
    companion object {
        fun show(activity: AppCompatActivity) {
            InviteDialog(activity).show()
        }
    }

    /**
     * Keeps the constructor's activity as a field so shareReferral can pass it to the share call.
     */
    private val activity = activity

    private fun shareReferral() {
        // The safe call passes null as the URL when G.referralInfo is null.
        GlobalHelper.shareText(activity, G.referralInfo?.url)
        dismiss()
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_wallet_invite)
        findViewById<Button>(R.id.dialog_invite_button).setOnClickListener {
            shareReferral()
        }
    }
}
