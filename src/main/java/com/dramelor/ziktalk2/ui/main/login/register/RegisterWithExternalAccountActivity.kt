/*
 * Collects the email and an optional referral code for registering with an external account, then
 * opens the profile photo picker. onCreate fills both fields from the shared RegisterDataPromise
 * instance and the global G.referralCode. onClick checks the email, stores it in the promise and
 * persists it with save(), then either keeps the typed referral code or fetches one from the
 * server using the promise's two device ids. Both branches end by starting ImageSelectionActivity
 * in REGISTER_PROFILE_PHOTO mode, and G.referralCode carries the chosen code to later steps.
 */
package com.dramelor.ziktalk2.ui.main.login.register

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.RegexUtil
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.GetReferralCodePacket
import com.dramelor.ziktalk2.data.RegisterDataPromise
import com.dramelor.ziktalk2.data.response.GetReferralCodeResponse
import com.dramelor.ziktalk2.enums.ImageModeType
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.image.ImageSelectionActivity

class RegisterWithExternalAccountActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * The toolbar home button acts as back; returning true for every item marks all menu items as
     * handled, so no other handler sees them.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_with_external_account)

        val savedReferralCode = G.referralCode
        // A null saved code and an empty one both leave the field blank.
        if (savedReferralCode.isNullOrEmpty()) {
            findViewById<EditText>(R.id.uiReferralCode).setText("")
        } else {
            findViewById<EditText>(R.id.uiReferralCode).setText(savedReferralCode)
        }

        val promise = RegisterDataPromise.getInstance()
        // The !! makes onCreate throw if getInstance() returns null; a null email shows as an
        // empty field.
        findViewById<EditText>(R.id.uiEmail).setText(promise!!.email ?: "")
        findViewById<Button>(R.id.uiNext).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Only the next button is wired to this listener, so a click from any other view does
        // nothing.
        if (view == findViewById<Button>(R.id.uiNext)) {
            val email = findViewById<EditText>(R.id.uiEmail).text!!.toString()
            // An empty string is rejected before the regex runs; on failure nothing is stored and
            // the user stays on this screen.
            if (TextUtils.isEmpty(email) || !RegexUtil.isValidEmail(email)) {
                Toast.makeText(
                    G.context,
                    R.string.error_invalid_email,
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            // The email is assigned before save() so the persisted copy includes it; it is the
            // same text that was just checked.
            val data = RegisterDataPromise.getInstance()!!
            data.email = findViewById<EditText>(R.id.uiEmail).text!!.toString()
            RegisterDataPromise.save()

            val clientReferralCode = findViewById<EditText>(R.id.uiReferralCode).text!!.toString()
            // A typed code replaces any earlier G.referralCode without being checked by the
            // server.
            if (clientReferralCode.isNotEmpty()) {
                G.referralCode = clientReferralCode
                startActivity(
                    ImageSelectionActivity.createIntent(
                        this,
                        ImageModeType.REGISTER_PROFILE_PHOTO.value,
                        G.context.getString(R.string.profile_photo), null
                    )
                )
            } else {
                // No referral code entered: ask the server for one bound to this device
                val pkt = GetReferralCodePacket()
                pkt.deviceId = data.deviceId
                pkt.deviceId2 = data.deviceId2
                // The indicator is dismissed either in onResult or by the error listener it is
                // passed to.
                val indicator = CommonIndicator.show(this, false)
                NexusAddress.getReferralCode(pkt, object :
                    OnResultListener<GetReferralCodeResponse> {
                    override fun onResult(response: GetReferralCodeResponse?) {
                        indicator.dismiss()
                        // A non-zero error leaves G.referralCode and G.referralQuery unchanged,
                        // but navigation still goes ahead; a null response throws here.
                        if (response!!.error == 0) {
                            G.referralCode = response.code
                            G.referralQuery = response.query
                        }
                        // The reply can arrive after the activity is gone, so the next screen
                        // starts only while this activity is still alive.
                        if (!Utils.isDestroyedOrDetached(this@RegisterWithExternalAccountActivity)) {
                            startActivity(
                                ImageSelectionActivity.createIntent(
                                    this@RegisterWithExternalAccountActivity,
                                    ImageModeType.REGISTER_PROFILE_PHOTO.value,
                                    G.context.getString(R.string.profile_photo),
                                    null
                                )
                            )
                        }
                    }
                }, G.createErrorListener(this, indicator))
            }

        }
    }


}
