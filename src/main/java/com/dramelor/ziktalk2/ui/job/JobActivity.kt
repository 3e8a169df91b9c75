/*
 * Screen for editing the profile's job text: it prefills the field from G.userProfile, and on save
 * sends the text to NexusAddress.getUserProfileAlt while a blocking indicator is shown. A
 * successful reply replaces G.userProfile, broadcasts the profile edit event through Couple and
 * closes the screen; an error code keeps the screen open so the user can retry.
 */
package com.dramelor.ziktalk2.ui.job

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents

class JobActivity() : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_job)
        // Prefill only a non-null, non-empty job, then put the cursor after its last character.
        if (G.userProfile?.job.isNullOrEmpty() == false) {
            findViewById<EditText>(R.id.uiJob).setText(G.userProfile?.job)
            findViewById<EditText>(R.id.uiJob).setSelection(findViewById<EditText>(R.id.uiJob).text.length)
        }

        findViewById<Button>(R.id.uiSave).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view) {
            // Matches the clicked view by equality with the save button; clicks from any other
            // view fall through and do nothing.
            findViewById<Button>(R.id.uiSave) -> {
                val job = findViewById<EditText>(R.id.uiJob).text.toString()
                // Only a completely empty field is rejected; text of spaces alone still goes to
                // the request.
                if (job.isEmpty()) {
                    Toast.makeText(G.context, R.string.error_empty_field, Toast.LENGTH_SHORT).show()
                    return
                }

                val indicator = CommonIndicator.show(this, false)
                // Both session id and ticket must be set, since the non-null assertions throw
                // NullPointerException otherwise.
                NexusAddress.getUserProfileAlt(IdTicketCustomPacket(G.session.id!!, G.session.ticket!!, job), object : OnResultListener<UserProfileDataResponse> {
                    override fun onResult(result: UserProfileDataResponse) {
                        // Dismissed before checking the error code so the indicator goes away on
                        // both branches.
                        indicator.dismiss()
                        if (result.error == 0) {
                            // The new profile is stored before the event is dispatched, so
                            // listeners reacting to it read the updated profile.
                            G.userProfile = result.profile

                            // broadcast the profile edit event
                            Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)

                            Toast.makeText(G.context, R.string.update_success, Toast.LENGTH_LONG).show()
                            // The reply can arrive after the activity was closed or destroyed, so
                            // finish is skipped in that case.
                            if (!Utils.isDestroyedOrDetached(this@JobActivity)) {
                                finish()
                            }
                        } else {
                            G.showError(this@JobActivity, "update job error: ${result.error}")
                        }
                    }
                }, G.createErrorListener(this, indicator))
           }
        }
    }
}
