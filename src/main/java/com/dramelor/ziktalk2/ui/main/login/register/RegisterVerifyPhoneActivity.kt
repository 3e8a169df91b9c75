/*
 * Runs the phone-verification step of sign-up. The companion entry point requests a code and opens
 * the screen. The user then submits the code, asks for a resend or skips, and a successful
 * verification starts the registration chain. Registration is a series of nested callbacks: fetch
 * a salt, then hash the password and stamp time-zone and referral data onto the shared
 * RegisterDataPromise singleton. Next come registering and storing the returned profile and ticket
 * in G, an optional referral check, the after-login and balance calls, and finally
 * RegisterFollowActivity. Failures after registration still open RegisterFollowActivity, while
 * registration failures stop on a dialog or toast.
 */
package com.dramelor.ziktalk2.ui.main.login.register

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.RecommendTransactionRequest
import com.dramelor.ziktalk2.data.RegisterDataPromise
import com.dramelor.ziktalk2.data.StringPacket
import com.dramelor.ziktalk2.data.VerifyPhonePacket
import com.dramelor.ziktalk2.data.newapi.UserAfterLoginResponseDto
import com.dramelor.ziktalk2.data.newapi.UserBalanceResponseDto
import com.dramelor.ziktalk2.data.newapi.UserRecommendTransactionResponseDto
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.data.response.StringResponse
import com.dramelor.ziktalk2.data.response.UserProfileTicketResponse
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalLogin
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.apiImpl.NexusNew
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonDecreaseSecondView
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.CurrentDeviceBlockedDialog
import com.dramelor.ziktalk2.ui.dialog.CurrentDeviceDuplicateDialog
import com.dramelor.ziktalk2.ui.main.login.register.follow.RegisterFollowActivity
import java.util.Locale
import java.util.TimeZone

class RegisterVerifyPhoneActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "RegisterVerifyPhoneActivity"
        /**
         * Countdown shared by every instance because it lives in the companion. It starts at -1
         * before any code is sent, and open treats a positive value as a still-running window in
         * which no new code is requested.
         */
        private val resendSecond = CommonDecreaseSecondView.Wrapper(-1)

        /**
         * Inside the window the screen opens without a request and the phone argument is not used.
         * Otherwise the code is requested, and the screen opens only when the reply's error is 0.
         */
        fun open(context: Context, phone: String) {
            if (resendSecond.value > 0) {
                val intent = Intent(context, RegisterVerifyPhoneActivity::class.java)
                context.startActivity(intent)
            } else {
                NexusAddress.sendStringRequest(
                    StringPacket(phone),
                    OnResultListener<ResponseBase> { responseBase ->

                        when (responseBase.error) {
                            0 -> {
                                // Arms a 60-second window, so a repeated call to open within it
                                // goes straight to the screen instead of sending another code.
                                resendSecond.value = 60
                                val intent = Intent(context, RegisterVerifyPhoneActivity::class.java)
                                context.startActivity(intent)
                            }
                            // Codes 1 and 2 map to the limit and duplicate messages, and any other
                            // non-zero code shows the raw number. In none of these cases is the
                            // screen opened.
                            1 -> Toast.makeText(
                                context,
                                R.string.phone_verification_limit_over,
                                Toast.LENGTH_SHORT
                            ).show()
                            2 -> Toast.makeText(
                                context,
                                R.string.phone_duplicate,
                                Toast.LENGTH_SHORT
                            ).show()
                            else -> Toast.makeText(
                                context,
                                "error: " + responseBase.error,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    },
                    OnResultListener<Throwable> { throwable -> ZLog.e(TAG,"requestPhoneVerificationCode error : "+throwable.message) }
                )


            }
        }
    }

    /**
     * Counts resend taps in this instance only. The first tap leaves the resend button enabled,
     * and the second disables it and may reveal the skip button.
     */
    private var resendCount: Int = 0

    /**
     * The continuation runs only on success. On error the message is toasted and the follow screen
     * opens directly, skipping whatever the continuation would have done.
     */
    private fun callAfterLogin(function: ()->Unit) {
        NexusNew.getUserAfterLogin(OnResultListener<UserAfterLoginResponseDto> { response ->
            function.invoke()
        }, OnResultListener<Throwable> { throwable ->
            Toast.makeText(this, throwable.message, Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, RegisterFollowActivity::class.java))
        })
    }

    /**
     * Reads G.userId and G.ticket, which processRegister sets from the registration response
     * before this runs. A failure is only logged and then jumps to the follow screen.
     */
    private fun callBalance(function: ()->Unit) {
        Nexus.balanceApiCall(G.userId, G.ticket,
            OnResultListener<UserBalanceResponseDto> { response ->
                function.invoke()
            }, OnResultListener<Throwable> { throwable ->
                ZLog.e(TAG, "${throwable.message}")
                startActivity(Intent(this, RegisterFollowActivity::class.java))
            })
    }

    /**
     * Id and ticket are asserted non-null, so a null either one throws. Only err_code 0 continues.
     * A null response, any other code or a network error shows invalid_referral and jumps to the
     * follow screen, bypassing the after-login and balance calls.
     */
    private fun checkReferral(request: RecommendTransactionRequest, b: ()->Unit) {
        NexusNew.getRecommendTransaction(
            request.id!!,
            request.ticket!!,
            request.referCode,
            OnResultListener<UserRecommendTransactionResponseDto> { response ->
                if(response?.err_code == 0) {
                    b()
                }
                else {
                    Toast.makeText(this, getString(R.string.invalid_referral), Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this, RegisterFollowActivity::class.java))
                }
            },
            OnResultListener<Throwable> { throwable ->
                Toast.makeText(this, getString(R.string.invalid_referral), Toast.LENGTH_SHORT).show()
                startActivity(Intent(this, RegisterFollowActivity::class.java))
            })
    }

    private fun registerPromise(
        promise: RegisterDataPromise,
        indicator: CommonIndicator,
        function: (response: UserProfileTicketResponse)->Unit
    ) {
        // Both listeners dismiss the indicator that processRegister showed, so the spinner always
        // ends here once the salt request has succeeded.
        Nexus.register(this, promise, OnResultListener<UserProfileTicketResponse> { userProfileTicketResponse ->
            indicator.dismiss()
            // Error 5 shows the duplicate-device dialog and every other non-zero code the
            // blocked-device dialog. The continuation runs only on 0.
            when (userProfileTicketResponse.error) {
                0 -> {
                    function.invoke(userProfileTicketResponse)
                }
                5 -> {
                    CurrentDeviceDuplicateDialog.show(this)
                }
                else -> {
                    CurrentDeviceBlockedDialog.show(this)
                }
            }
        }, OnResultListener<Throwable> { throwable ->
            indicator.dismiss()
            Toast.makeText(this, R.string.connection_problem, Toast.LENGTH_LONG).show()
        })
    }

    private fun requestSalt(
        indicator: CommonIndicator,
        function: (stringResponse: StringResponse)->Unit
    ) {
        // Sends an empty packet and hands the whole response on; failures go to G's shared error
        // listener along with the indicator.
        NexusAddress.getStringResponse(
            StringPacket(""),
            OnResultListener<StringResponse> { stringResponse ->
                function.invoke(stringResponse)
            },
            G.createErrorListener(this, indicator)
        )
    }

    /**
     * Mutates the promise in place. The password is hashed only when present, and then the salt is
     * asserted non-null, so a missing salt throws. Returns G.referralCode so the caller can decide
     * whether to run the referral check. An existing promise.referral or referralQuery is kept
     * when the G value is null.
     */
    private fun applySalt(promise: RegisterDataPromise, salt: String?): String? {
        if (promise.password != null) { promise.password = GlobalLogin.bcryptHash(promise.password!!, salt!!); promise.salt = salt }
        run {
            val tz = TimeZone.getDefault()
            // Standard-time names in Locale.US keep the values independent of device language and
            // season. rawOffset is in milliseconds without daylight saving, e.g. 32400000 for a
            // zone at UTC+9.
            promise.tzLong = tz.getDisplayName(false, TimeZone.LONG, Locale.US)
            promise.tzShort = tz.getDisplayName(false, TimeZone.SHORT, Locale.US)
            promise.tzOffset = tz.rawOffset
        }
        val referral = G.referralCode
        if (referral != null) {
            promise.referral = referral
        }
        val referralQuery = G.referralQuery

        if (referralQuery != null) {
            promise.referralQuery = referralQuery
        }
        return referral
    }

    private fun processRegister() {
        // Throws if the singleton has not been created by an earlier sign-up step.
        val promise = RegisterDataPromise.getInstance()!!

        val indicator = CommonIndicator.show(this, false)

            requestSalt(indicator) { stringResponse ->
                // process with salt
                val referral = applySalt(promise, stringResponse.value)
                // now register
                registerPromise(promise, indicator) { userProfileTicketResponse ->
                    // logged in
                    G.userProfile = userProfileTicketResponse.profile
                    // Must be set before checkReferral and callBalance read G.ticket. A null
                    // ticket becomes an empty string.
                    G.ticket = userProfileTicketResponse.ticket ?: ""

                    val profile = userProfileTicketResponse.profile
                    // Throws if the response carries no profile.
                    G.welcomeGems = GlobalHelper.ratioToPercentInt(profile!!.balance)
                    GlobalHelper.requestFcmToken()
                    Nexus.launchAuto()

                    // A null or empty referral skips the check. Both branches then end in the same
                    // after-login, balance and follow-screen chain.
                    if(!referral.isNullOrEmpty()) {
                        checkReferral(RecommendTransactionRequest(G.userId, G.ticket, referral)) {
                            callAfterLogin {
                                callBalance {
                                    startActivity(Intent(this, RegisterFollowActivity::class.java))
                                }
                            }
                        }
                    }
                    else {
                        callAfterLogin {
                            callBalance {
                                startActivity(Intent(this, RegisterFollowActivity::class.java))
                            }
                        }
                    }
                }
            }
    }

    private fun showSkipIfNotKorea(phone: String) {
        // Trailing empty pieces are dropped, so an empty phone gives no tokens and returns early.
        // For "+82-10-1234" the first token is "+82" and the skip button stays hidden. For
        // "+1-555-0100" it is "+1" and the button is shown.
        val tokens = phone.split("-".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (tokens.size == 0) return
        val countryCode = tokens[0]
        if (countryCode == "+82") return  // not show
        val skip = findViewById(R.id.uiSkip) as Button
        skip.visibility = View.VISIBLE
    }

    private fun startResendTimer() {
        // Hides the resend button and binds the countdown view to the shared resendSecond. When
        // the view reports the end, the listener swaps the button back in.
        val resend = findViewById(R.id.uiResend) as Button
        resend.visibility = View.GONE
        val heading = findViewById(R.id.activity_register_verify_phone_text_second) as CommonDecreaseSecondView
        heading.visibility = View.VISIBLE
        heading.second = resendSecond
        heading.endOverListener = {
            heading.visibility = View.GONE
            val resend = findViewById(R.id.uiResend) as Button
            resend.visibility = View.VISIBLE
        }
    }

    /**
     * Verifies promise.phone with the typed code. Only error 0 proceeds to registration, while 400
     * and 408 show the wrong-code and timeout messages.
     */
    fun onButtonComplete(view: View) {
        val promise = RegisterDataPromise.getInstance()!!
        val phone = promise.phone
        val digitCode = findViewById(R.id.uiDigitCode) as EditText
        val code = digitCode.text.toString()
        NexusAddress.verifyPhone(
            VerifyPhonePacket(phone, code),
            OnResultListener<ResponseBase> { responseBase ->

                when (responseBase.error) {
                    0 -> processRegister()
                    400 -> G.showError(this,
                        R.string.phone_verification_wrong
                    )
                    408 -> G.showError(this,
                        R.string.phone_verification_timeout
                    )
                    else -> G.showError(this,
                        "Verify Phone error:" + responseBase.error
                    )
                }
            },
            G.createErrorListener(this)
        )
    }

    fun onButtonRequestAgain(view: View) {
        val promise = RegisterDataPromise.getInstance()

            // The timer and the "resent" toast run before the reply arrives, so they appear even
            // if the request then fails.
            startResendTimer()
            ++resendCount
            val request = findViewById(R.id.uiResend) as Button
            // The button is already hidden by the timer, so this flag takes effect when the
            // countdown ends. After one tap (count 1) it comes back enabled, and after two (count
            // 2) it comes back disabled.
            request.isEnabled = resendCount <= 1
            if (resendCount >= 2) {
                // The fallback "+null-null" yields the token "+null", which is not "+82", so a
                // missing phone always reveals skip.
                showSkipIfNotKorea(promise!!.phone ?: "+null-null")
            }

            Toast.makeText(this, R.string.phone_code_resent, Toast.LENGTH_SHORT).show()
            val phone = promise!!.phone
            NexusAddress.sendStringRequest(
                StringPacket(phone),
                OnResultListener<ResponseBase> { responseBase ->

                    when (responseBase.error) {
                        // Success needs no further action because the countdown is already
                        // running.
                        0 -> {}
                        1 -> G.showError(this,
                            R.string.phone_verification_limit_over
                        )
                        2 -> G.showError(this,
                            R.string.phone_duplicate
                        )
                        else -> G.showError(this,
                            "error: " + responseBase.error
                        )
                    }
                },
                G.createErrorListener(this)
            )

    }

    fun onButtonSkip(view: View) {
        // by pass
        val promise = RegisterDataPromise.getInstance()!!
        // Clearing both phone fields and saving the promise lets registration proceed with no
        // verified number.
        promise.phoneCode = null
        promise.phoneNumber = null
        RegisterDataPromise.save()
        processRegister()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_verify_phone)

        // Registration starts as soon as the layout is set, before any button is pressed.
        processRegister()
    }
}
