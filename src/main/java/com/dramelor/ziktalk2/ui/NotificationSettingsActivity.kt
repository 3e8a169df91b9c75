/*
 * Edits the message-notification, sound and vibration flags in G.notificationSettings with three
 * switches. Every toggle is written back at once. The sound and vibration switches are greyed out
 * while message notifications are off. onCreate loads the stored values before it attaches the
 * listener, so loading them does not write anything back.
 */
package com.dramelor.ziktalk2.ui

import android.os.Bundle
import android.view.MenuItem
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import kotlinx.android.synthetic.main.activity_notification_settings.*

class NotificationSettingsActivity : AppCompatActivity(), CompoundButton.OnCheckedChangeListener {
    // Sound and vibration switches are only usable while notifications are on
    private fun refreshSubSwitches() {
        // Reads the stored flag rather than the switch, so it must run after onCheckedChanged has
        // saved the new value.
        val isEnabled = G.notificationSettings.messageNotifications
        uiSwitchSound.isEnabled = isEnabled
        uiSwitchVibration.isEnabled = isEnabled
    }

    // Any other view id is ignored. Turning notifications off leaves the stored sound and
    // vibration values unchanged.
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when(buttonView.id) {
            R.id.uiSwitchNotifications -> {
                G.notificationSettings.messageNotifications = isChecked
                refreshSubSwitches()
            }
            R.id.uiSwitchSound -> {
                G.notificationSettings.sound = isChecked
            }
            R.id.uiSwitchVibration -> {
                G.notificationSettings.vibration = isChecked
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        // Each switch is set from storage before the listeners are attached on the lines below.
        uiSwitchNotifications.setCheckedImmediately(G.notificationSettings.messageNotifications)
        uiSwitchSound.setCheckedImmediately(G.notificationSettings.sound)
        uiSwitchVibration.setCheckedImmediately(G.notificationSettings.vibration)
        refreshSubSwitches()
        uiSwitchNotifications.setOnCheckedChangeListener(this)
        uiSwitchSound.setOnCheckedChangeListener(this)
        uiSwitchVibration.setOnCheckedChangeListener(this)
    }

    // Returns true for every item; only the home item navigates back.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
