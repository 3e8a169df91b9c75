/*
 * Lets the user pick a gender with two radio buttons and save it to the server. onCreate checks
 * the button that matches the stored profile. The save click maps the selection to a code and
 * sends it, with the session id and ticket, through NexusAddress.getUserProfileInteger. When the
 * reply's error code is zero, it stores the returned profile, dispatches a profile edit event and
 * closes the screen.
 */
package com.dramelor.ziktalk2.ui.gender

import android.os.Bundle
import android.view.View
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
import kotlinx.android.synthetic.main.activity_gender.*

class GenderActivity : AppCompatActivity(), View.OnClickListener {

    override fun onClick(view: View) {

        if (view == this.uiSave) {

            // Codes are male 1, female 2, and 0 when neither button is checked, for example when
            // onCreate left both clear.
            val gender =
                if (this.uiRadioGenderMale.isChecked)
                    1
                else
                    if (this.uiRadioGenderFemale.isChecked)
                        2
                    else
                        0

            val indicator = CommonIndicator.show(this, false)

            // Both session values are force-unwrapped, so a session with no id or ticket throws
            // here before any request is sent.
            NexusAddress.getUserProfileInteger(
                IdTicketCustomPacket(
                    G.session.id!!,
                    G.session.ticket!!,
                    gender
                ),
                object :
                    OnResultListener<UserProfileDataResponse> {

                    override fun onResult(response: UserProfileDataResponse) {
                        // The indicator is dismissed first, so it closes both on success and on a
                        // nonzero server error code.
                        indicator.dismiss()

                        if (response.error == 0) {
                            G.userProfile = response.profile
                            Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)
                            Toast.makeText(
                                G.context,
                                R.string.update_success,
                                Toast.LENGTH_LONG
                            ).show()

                            // The reply arrives asynchronously, so the activity may already be
                            // gone; finish is skipped in that case.
                            if (!Utils.isDestroyedOrDetached((this@GenderActivity))) {
                                finish()
                            }
                        } else
                            G.showError(
                                (this@GenderActivity),
                                "update gender error: ${response.error}"
                            )

                    }
                },
                G.createErrorListener(this, indicator)
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gender)

        val profile = G.userProfile

        // A missing profile counts as 0, which leaves both buttons unchecked.
        when (profile?.gender ?: 0) {
            1 -> this.uiRadioGenderMale.isChecked = true
            2 -> this.uiRadioGenderFemale.isChecked = true
            else -> {
                this.uiRadioGenderMale.isChecked = false
                this.uiRadioGenderFemale.isChecked = false
            }
        }
        this.uiSave.setOnClickListener(this)
    }

}
