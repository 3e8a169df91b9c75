/*
 * Lets a user enter a six-digit password reset code and exchange it for a value handed to
 * ResetPasswordActivity. The companion's open either goes straight to this screen, when the shared
 * wrapper value is still above zero, or first requests a code and opens the screen only on
 * success. The wrapper lives in the companion, so its state outlives any one activity instance and
 * is shared by every launch. startCountdown gives that wrapper to the seconds view and shows the
 * resend button again when the view reports the end. onCreate reads the extras and builds mPacket
 * before any click handler can use it.
 */
package com.dramelor.ziktalk2.ui.password

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.IdCustomPacket
import com.dramelor.ziktalk2.data.RegisterDataPromise
import com.dramelor.ziktalk2.data.RequestPasswordResetCodeData
import com.dramelor.ziktalk2.data.response.custom.CustomResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonDecreaseSecondView
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import kotlinx.android.synthetic.main.activity_verify_password_reset_code.*

class VerifyPasswordResetCodeActivity : AppCompatActivity() {
    companion object {
        /**
         * Starting at -1 fails the greater-than-zero check, so the first open in a process always
         * requests a code.
         */
        private val decreaseWrapper = CommonDecreaseSecondView.Wrapper(-1)

        fun open(context: Activity, id: String, mode: Int, target: String) {
            // A countdown still running means a code was already requested
            if (decreaseWrapper.value > 0) {
                context.startActivity(Intent(context, VerifyPasswordResetCodeActivity::class.java)
                    .putExtra("packetId", id).putExtra("packetMode", mode).putExtra("target", target))
            } else {
                val packet = RequestPasswordResetCodeData(id, mode)
                val indicator = CommonIndicator.show(context, false)

                NexusAddress.requestPasswordResetCode(
                    packet,
                    OnResultListener { r ->
                        indicator.dismiss()
                        // A zero error starts the screen, 1 and 3 map to fixed messages, and any
                        // other code shows its raw number; transport failures go to the listener
                        // from G.createErrorListener, which also receives the indicator.
                        when (r.error) {
                            0 -> {
                                // Sixty seconds matches the literal 60 shown in the second guide
                                // text in onCreate.
                                decreaseWrapper.value = 60
                                context.startActivity(
                                    Intent(context, VerifyPasswordResetCodeActivity::class.java)
                                        .putExtra("packetId", packet.id)
                                        .putExtra("packetMode", packet.mode)
                                        .putExtra("target", target))
                            }
                            1 -> {
                                Toast.makeText(context, R.string.try_limit_over, Toast.LENGTH_SHORT)
                                    .show()
                            }
                            3 -> {
                                Toast.makeText(context, R.string.not_supported_yet, Toast.LENGTH_SHORT)
                                    .show()
                            }
                            else -> {
                                Toast.makeText(context, "error: ${r.error}", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    },
                    G.createErrorListener(context, indicator))
            }
        }
    }

    private lateinit var foundId: String
    private var packetMode: Int = 0
    private lateinit var mPacket: RequestPasswordResetCodeData
    private lateinit var mTarget: String

    private var resendCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("VerifyPasswordResetCodeActivity", "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_password_reset_code)

        // Missing extras become empty strings, so the lateinit fields are always set before use.
        foundId = intent.getStringExtra("packetId") ?: ""
        packetMode = intent.getIntExtra("packetMode", 0)
        mTarget = intent.getStringExtra("target") ?: ""
        mPacket = RequestPasswordResetCodeData(foundId, packetMode)

        uiDigitCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {
                // Next is enabled only at exactly six characters; with five it stays disabled, and
                // typing a seventh disables it again.
                uiNext.isEnabled = uiDigitCode.length() == 6
            }
        })


        RegisterDataPromise.load()

        uiGuideText1.text = getString(R.string.verification_guide_text1).replace("{s}", mTarget.toString())

        uiGuideText2.text = getString(R.string.verification_guide_text2)
            .replace("{s}", 60.toString())

        startCountdown()

        val onResendClick = View.OnClickListener {
            // resendCount belongs to this activity instance, unlike the companion wrapper, so
            // reopening the screen starts it at zero again.
            ++resendCount
            // After the first tap the count is 1 and the button stays enabled; after the second it
            // is 2 and the button is disabled, allowing two resends per instance.
            uiResend.isEnabled = resendCount <= 1
            startCountdown()

            Toast.makeText(this, R.string.phone_code_resent, Toast.LENGTH_SHORT).show()

            // Both listeners are null, so neither the result nor a failure of the resend request
            // is observed here.
            NexusAddress.requestPasswordResetCode(mPacket, null, null)
        }
        uiResend.setOnClickListener(onResendClick)

        val onNextClick = View.OnClickListener {
            verifyCode()
        }
        uiNext.setOnClickListener(onNextClick)
    }

    // Sends the stored id with the typed code and blocks input with a non-cancelable indicator
    // until a response or error arrives.
    private fun verifyCode() {
        val indicator = CommonIndicator.show(this, false)
        NexusAddress.fetchStringById(
            IdCustomPacket(mPacket.id, uiDigitCode.text.toString()),
            OnResultListener<CustomResponse<String>> { r ->
                indicator.dismiss()
                when (r.error) {
                    // On success the returned string is passed to ResetPasswordActivity together
                    // with the same id used for the request.
                    0 ->
                        startActivity(r.value?.let { ResetPasswordActivity.createIntent(this, mPacket.id, it) })
                    // A 400 means the code was wrong; a 408 means it has expired.
                    400 -> G.showError(this, R.string.phone_verification_wrong)
                    408 -> G.showError(this, R.string.phone_verification_timeout)
                    else -> G.showError(this, "error:${r.error}")
                }
            },
            G.createErrorListener(this, indicator))
    }

    private fun startCountdown() {
        // Resend stays hidden while counting; the end listener below swaps the seconds view out
        // and the button back in.
        uiResend.visibility = View.GONE

        val decreaseSecondView = activity_verify_password_reset_code_text_second
        decreaseSecondView.second = decreaseWrapper
        decreaseSecondView.visibility = View.VISIBLE
        decreaseSecondView.endOverListener = {
            decreaseSecondView.visibility = View.GONE
            uiResend.visibility = View.VISIBLE
        }
    }
}
