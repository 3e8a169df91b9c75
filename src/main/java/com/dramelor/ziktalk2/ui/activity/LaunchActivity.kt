/*
 * Startup screen that decides where the user goes next. onCreate styles the status bar, shows the
 * launch layout and calls migrateProfile, which either fetches a UserProfileData for a stored
 * legacy ticket or goes straight to routeToNextScreen. Routing opens HomeActivity for a logged-in,
 * active profile and MainActivity otherwise, and finishes this screen in both cases.
 */
package com.dramelor.ziktalk2.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.IdTicketPacket
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.global.GlobalDB
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalShop
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.home.HomeActivity
import com.dramelor.ziktalk2.ui.main.MainActivity
import com.google.gson.Gson

class LaunchActivity : AppCompatActivity() {

	companion object {
        private var TAG = LaunchActivity::class.java.simpleName

		public fun start(context: Context) {
            val intent = Intent(context, LaunchActivity::class.java)
            context.startActivity(intent)
        }

	}

    // Moves a legacy ProfileData ticket over to the UserProfileData storage before launching
    private fun migrateProfile() {
        val profileData = G.profileData
        // Migration runs only when a legacy ticket exists and no new profile is stored yet; every
        // other case routes immediately.
        if (profileData?.ticket != null && G.userProfile == null) {
            ZLog.d(TAG, "onCreate : Migrate ProfileData -> UserProfileData")
            G.profileData?.let {
                NexusAddress.getUserProfileData(
                    IdTicketPacket(it.id, it.ticket),
                    object:
                        OnResultListener<UserProfileDataResponse?> {
                        override fun onResult(result: UserProfileDataResponse?) {
                            // On error 0 the profile and ticket are stored; the ticket is read
                            // from G.profileData here, which is why clearing it must come after.
                            if (result!!.error == 0) {
                                G.userProfile = result!!.profile
                                G.ticket = G.profileData?.ticket?: ""
                            }
                            // Cleared whatever the error code, so the migration condition above no
                            // longer holds on a later launch.
                            G.profileData = null
                            routeToNextScreen()
                        }

                    }, G.createErrorListener(this))
            }?: return
        }
        else
            routeToNextScreen()
    }

    private fun setupStatusBar() {
        val window: Window = this@LaunchActivity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val statusBarColor: Int = ContextCompat.getColor(this, R.color.white)
        window.statusBarColor = statusBarColor
    }

    private fun routeToNextScreen() {
        Nexus.getExchangeRateAuto()
        val data = G.userProfile
        ZLog.d(TAG, Gson().toJson(data))
        // Both flag checks must return false; a missing profile or either flag being true sends
        // the user to MainActivity.
        if (G.isLoggedIn() && data != null && data.flagDeregistered() == false && data.flagDeactivated() == false ) {
            HomeActivity.startHome(this@LaunchActivity, false)

            // finish() only schedules this activity to close, so the login follow-up calls below
            // still run.
            finish()

            GlobalHelper.requestFcmToken()
            GlobalDB.getChatRoomListLastUpdateTime(data.id!!)
            G.onLoginCompleted()

            GlobalShop.refreshSubscriptions()
        } else {
            MainActivity.start(this@LaunchActivity)
            finish()
        }
    }

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is set up before setContentView, and migrateProfile runs last so the
        // layout is visible while any profile request is pending.
        setupStatusBar()

        this.setContentView(R.layout.activity_launch)
        migrateProfile()
    }


}
