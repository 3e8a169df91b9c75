/*
 * Asks the user whether to receive a password reset code by e-mail or phone, then opens
 * VerifyPasswordResetCodeActivity with that choice. onCreate reads the cached G.userProfile,
 * disabling an option that has no address and showing the address beside one that does.
 * proceedWithSelectedMethod reads the checked option and looks its address up again from the same
 * profile.
 */
package com.dramelor.ziktalk2.ui.password

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.UserProfileData

class SelectPasswordResetMethodActivity : AppCompatActivity() {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("SelectPasswordResetMethodActivity", "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_password_reset_method)

        val profile: UserProfileData? = G.userProfile
        // With no cached profile both options stay enabled and show no address.
        if (profile != null) {
            val email: String? = profile.email
            if (email.isNullOrEmpty()) {
                findViewById<RadioButton>(R.id.uiRadioEmail).setEnabled(false)
            } else {
                // append adds to the existing label, so a label such as Email becomes Email
                // followed by the address in parentheses.
                findViewById<RadioButton>(R.id.uiRadioEmail).append(" (" + email + ")")
            }

            val phone: String? = profile.phone
            if (phone.isNullOrEmpty()) {
                findViewById<RadioButton>(R.id.uiRadioPhone).setEnabled(false)
            } else {
                findViewById<RadioButton>(R.id.uiRadioPhone).append(" (" + phone + ")")
            }
        }

        findViewById<Button>(R.id.uiNext).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                proceedWithSelectedMethod()
            }
        })
    }

    private fun proceedWithSelectedMethod() {
        val id = G.userId

        // 1 = e-mail, 2 = phone, -1 = nothing chosen
        var via: Int = -1
        var address: String = ""

        // Phone is checked after e-mail, so if both were checked the phone choice would win.
        if (findViewById<RadioButton>(R.id.uiRadioEmail).isChecked()) {
            via = 1
            val profile: UserProfileData? = G.userProfile
            // Falls back to an empty string when the profile or its field is null, so the next
            // screen always gets a non-null address.
            address = profile?.email ?: ""
        }

        if (findViewById<RadioButton>(R.id.uiRadioPhone).isChecked()) {
            via = 2
            val profile: UserProfileData? = G.userProfile
            address = profile?.phone ?: ""
        }

        if (via < 0) {
            Toast.makeText(
                G.context,
                R.string.please_choose_one,
                Toast.LENGTH_LONG
            ).show()
        } else {
            VerifyPasswordResetCodeActivity.open(this, id, via, address)
        }
    }
}
