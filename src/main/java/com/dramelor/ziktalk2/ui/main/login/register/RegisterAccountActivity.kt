/*
 * Collects the account email, password and an optional referral code during sign-up, then opens
 * profile photo selection. The Next button runs submitRegistration, which validates the input and
 * stores the email and the value of GlobalLogin.sha256Hash for the password in
 * RegisterDataPromise. It then sends the email through NexusAddress.sendStringMessage, and an
 * error of 0 leads on to checkReferralCode. One CommonIndicator stays up across both network steps
 * and is passed along so the step that finishes can dismiss it. G.referralCode prefills the code
 * field in onCreate and is written once the code is settled.
 */
package com.dramelor.ziktalk2.ui.main.login.register

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.RegexUtil
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.GetReferralCodePacket
import com.dramelor.ziktalk2.data.RegisterDataPromise
import com.dramelor.ziktalk2.data.StringPacket
import com.dramelor.ziktalk2.data.response.GetReferralCodeResponse
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.enums.ImageModeType
import com.dramelor.ziktalk2.global.GlobalLogin
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.image.ImageSelectionActivity
import kotlinx.android.synthetic.main.activity_register_account.*

class RegisterAccountActivity : AppCompatActivity() {
    private fun submitRegistration() {
        val email = uiEmail.text.toString()

        if (!TextUtils.isEmpty(email)
            && RegexUtil.isValidEmail(email)
        ) {
            val password = uiPassword.text.toString()
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(
                    G.context,
                    R.string.error_invalid_password,
                    Toast.LENGTH_SHORT
                )
                    .show()
                return
            } else if (password.length < 8) {
                Toast.makeText(
                    G.context,
                    R.string.error_invalid_password_length,
                    Toast.LENGTH_SHORT
                )
                    .show()
                return
            }

            // A null from load() throws here because of the force-unwrap. Email and password are
            // saved before the network call, so they stay stored even if the email is then
            // rejected.
            val c = RegisterDataPromise.load()!!
            c.email = uiEmail.text.toString()
            c.password = GlobalLogin.sha256Hash(uiPassword.text.toString())
            RegisterDataPromise.save()

            // The same indicator goes to the result listener and to G.createErrorListener, and is
            // dismissed on the rejection path below.
            val b = CommonIndicator.show(this, false)
            NexusAddress.sendStringMessage(
                StringPacket(email),
                object : OnResultListener<ResponseBase> {
                    override fun onResult(response: ResponseBase) {
                        // Only error 0 continues, and the indicator is left showing so that
                        // checkReferralCode can dismiss it after its own step; any nonzero error
                        // is reported with the duplicate-email message.
                        if (response.error == 0) {
                            checkReferralCode(b, c)
                        } else {
                            b.dismiss()
                            Toast.makeText(
                                G.context,
                                R.string.error_duplicate_email_exists,
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    }

                }, G.createErrorListener(this, b)
            )
        } else {
            Toast.makeText(
                G.context,
                R.string.error_invalid_email,
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    // The comparison uses +, which equals or-ing here because the two flags share no bits. Only
    // that exact value counts as masked; any other inputType is switched to masked text and gets
    // PasswordTransformationMethod back.
    private fun togglePasswordVisibility() {
        if (uiPassword.inputType == InputType.TYPE_CLASS_TEXT
            + InputType.TYPE_TEXT_VARIATION_PASSWORD
        ) {
            uiPassword.inputType = InputType.TYPE_CLASS_TEXT
            uiPasswordVisibility.setText(R.string.hide)
        }
        else {
            uiPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            uiPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            uiPasswordVisibility.setText(R.string.show)
        }

        // Puts the cursor after the last character so that typing continues at the end after the
        // toggle.
        uiPassword.setSelection(uiPassword.getText().length)
    }

    // A typed code wins: it goes to G.referralCode and no request is made. An empty field sends
    // the promise's two device ids to NexusAddress.getReferralCode. The returned code and query
    // are stored only on error 0, but the photo screen opens either way.
    private fun checkReferralCode(
        b: CommonIndicator
        , promise: RegisterDataPromise
    )
    {
        val code = uiReferralCode.text.toString()
        if (code.length > 0) {
            b.dismiss()
            G.referralCode = code // Set referral code
            // Opens the next screen only while Utils.isDestroyedOrDetached reports false for this
            // activity.
            if (!Utils.isDestroyedOrDetached(this))
            {
                startActivity(
                    ImageSelectionActivity.createIntent(
                        this,
                        ImageModeType.REGISTER_PROFILE_PHOTO.getValue(),
                        G.context.getString(R.string.profile_photo),
                        null
                    )
                )
            }
        }
        else
        {
            val packet = GetReferralCodePacket()
            packet.deviceId = promise.deviceId
            packet.deviceId2 = promise.deviceId2
            NexusAddress.getReferralCode(packet
                , object: OnResultListener<GetReferralCodeResponse> {
                    override fun onResult(response: GetReferralCodeResponse)
                    {
                        // Dismissed before checking the error, so the indicator goes away whatever
                        // the response holds.
                        b.dismiss()
                        if (response.error == 0)
                        {
                            G.referralCode = response.code
                            G.referralQuery = response.query
                        }
                        if (!Utils.isDestroyedOrDetached(this@RegisterAccountActivity))
                        {
                            startActivity(
                                ImageSelectionActivity.createIntent(
                                    this@RegisterAccountActivity,
                                    ImageModeType.REGISTER_PROFILE_PHOTO.getValue(),
                                    G.context.getString(R.string.profile_photo),
                                    null
                                )
                            )
                        }
                    }
                },
                G.createErrorListener(this, b)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("RegisterAccountActivity", "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_account)

        // A null or empty G.referralCode leaves the field blank; otherwise the stored code is
        // shown for editing.
        val codeString = G.referralCode
        if (codeString != null && codeString.length > 0)
        {
            uiReferralCode.setText(codeString)
        }
        else
        {
            uiReferralCode.setText("")
        }

        uiPasswordVisibility.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                togglePasswordVisibility()
            }
        })

        uiNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                submitRegistration()
            }
        })
    }

    // The Up (home) item acts like Back. Every item returns true, so any other item is reported as
    // handled without doing anything.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
