/*
 * Builds the settings menu, with rows hidden for guests and the business info row shown only under
 * a Korean locale. Taps go to onClick. Some rows open their own screen or dialog and return.
 * Others set the activity intent, which the single startActivity at the end launches. Logout tells
 * the server about the current session, logs out locally and closes the screen.
 */
package com.dramelor.ziktalk2.ui

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.GlobalUtils
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.block.BlockListActivity
import com.dramelor.ziktalk2.ui.deregister.DeregisterRequestStep1Activity
import com.dramelor.ziktalk2.ui.dialog.NoticeDialog

import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val language = GlobalUtils.getCurrentLocale().language

        // Guests see neither the first group of rows nor the logout or deregister rows.
        uiFirstContainer.visibility = if (G.isGuest()) View.GONE else View.VISIBLE

        // business info is only shown for Korean
        uiBusinessInfo.visibility = if (language == "ko") View.VISIBLE else View.GONE

        uiHolderLogout.visibility = if (G.isGuest()) View.GONE else View.VISIBLE
        uiHolderDeregister.visibility = if (!G.isGuest()) View.VISIBLE else View.GONE

        uiNotifications.setOnClickListener(this)
        uiBlockedUsers.setOnClickListener(this)
        uiVersion.setOnClickListener(this)
        uiRate.setOnClickListener(this)
        uiRules.setOnClickListener(this)
        uiManagementPolicy.setOnClickListener(this)
        uiPrivacyPolicy.setOnClickListener(this)
        uiSendFeedback.setOnClickListener(this)
        uiBusinessInfo.setOnClickListener(this)
        uiLogout.setOnClickListener(this)
        uiDeregister.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Every branch that reaches startActivity assigns this exactly once; each other branch
        // returns first, so the value is never read unassigned.
        val activity: Intent
        when (view) {
            uiNotifications -> activity = Intent(this, NotificationSettingsActivity::class.java)
            uiBlockedUsers -> {
                BlockListActivity.start(this)
                return
            }
            uiVersion -> {
                // The version shown is a fixed string in this file, not read from the package.
                Toast.makeText(G.context, "7.0.9", Toast.LENGTH_SHORT).show()
                return
            }
            uiRate -> {
                Utils.openPlayStore(G.context)
                return
            }
            uiRules -> {
                NoticeDialog.show(this)
                return
            }
            uiManagementPolicy -> {
                val title = getString(R.string.management_policy)
                // Both policy rows open the same in-app web view, with a translated title and a
                // fixed page address.
                val url = "https://www.appsite.example/terms-of-service"
                activity = WebViewActivity.createIntent(this, url, title)
            }
            uiPrivacyPolicy -> {
                val title = getString(R.string.privacy_policy)
                val url = "https://www.appsite.example/privacy-policy"
                activity = WebViewActivity.createIntent(this, url, title)
            }
            uiSendFeedback -> activity = Intent(this, SupportActivity::class.java)
            uiBusinessInfo -> activity = Intent(this, BusinessInfoActivity::class.java)
            uiLogout -> {
                // Guests cannot log out; the row is hidden for them, and a tap still does nothing.
                if (!G.isGuest()) {
                    val packet = G.session
                    // The current session is sent to the server and the answer is ignored, so the
                    // local logout below goes ahead even if the request fails.
                    NexusAddress.sendTicketAction(packet, object : OnResultListener<ResponseBase> {
                        override fun onResult(result: ResponseBase) {
                            // the result is not needed
                        }
                    }, null)
                    // The local logout runs before finish, so the settings screen never stays open
                    // for a logged-out user.
                    G.logout(this)
                    finish()
                }
                return
            }
            uiDeregister -> {
                DeregisterRequestStep1Activity.start(this)
                return
            }
            else -> return
        }
        startActivity(activity)
    }

    // This returns true for every item, so all menu selections count as handled; only the home
    // item does anything.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // If android.R.id.home, that means the user hit the back button on the action bar, treat
        // that as a back button press.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
