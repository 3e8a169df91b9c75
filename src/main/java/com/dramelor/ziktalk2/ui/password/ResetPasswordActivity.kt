/*
 * Final step of a password reset: takes the new password twice, hashes it, and sends it with the
 * account id and salt to the server. createIntent packs the id and salt, and onCreate reads them
 * into mId and mSalt before wiring the button, so both are set before submitNewPassword can run.
 * On success the returned profile and ticket go to GlobalLogin.completeLogin and the screen
 * closes.
 */
package com.dramelor.ziktalk2.ui.password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.PasswordResetPacket
import com.dramelor.ziktalk2.data.response.UserProfileTicketResponse
import com.dramelor.ziktalk2.global.GlobalLogin
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator

class ResetPasswordActivity : AppCompatActivity() {
    /**
     * Set once in onCreate from the intent extras; a missing extra throws at start instead of
     * failing later on submit.
     */
    private lateinit var mId: String
    private lateinit var mSalt: String

    protected override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("ResetPasswordActivity", "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        mId = getIntent()!!.getStringExtra("id")!!
        mSalt = getIntent()!!.getStringExtra("salt")!!

        findViewById<Button>(R.id.uiComplete).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                submitNewPassword()
            }
        })
    }

    private fun submitNewPassword() {
        val password1: String =
            (findViewById<EditText>(R.id.uiPassword)).getText().toString()
        val password2: String =
            (findViewById<EditText>(R.id.uiConfirmPassword)).getText().toString()

        // Checks run in order and stop at the first failure: empty field, mismatch, then length,
        // so two different short passwords report the mismatch.
        if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
            Toast.makeText(
                G.context,
                R.string.error_empty_field,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (password1 != password2) {
            Toast.makeText(
                G.context,
                R.string.password_confirm_mismatch,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Length is counted in UTF-16 characters with eight as the minimum, so a seven-character
        // password is refused.
        if (password1.length < 8) {
            Toast.makeText(
                G.context,
                R.string.error_invalid_password_length,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The password is SHA-256 hashed, then that hash is bcrypt-hashed with the salt from the
        // intent; only the result leaves the device, and the same salt travels in the packet.
        val hash1 = GlobalLogin.sha256Hash(password1)
        val hash2 = GlobalLogin.bcryptHash(hash1, mSalt)
        val packet = PasswordResetPacket(mId, hash2, mSalt)

        val indicator: CommonIndicator = CommonIndicator.show(this, false)
        NexusAddress.resetPassword(packet,
            object : OnResultListener<UserProfileTicketResponse> {
                public override fun onResult(r: UserProfileTicketResponse) {
                    indicator.dismiss()
                    // Profile and ticket are asserted non-null on success, so a missing one throws
                    // inside the callback.
                    if (r.error == 0) {
                        // Login is completed before the finish check, so it runs even if the
                        // activity is already gone.
                        GlobalLogin.completeLogin(this@ResetPasswordActivity, r.profile!!, r.ticket!!)
                        if (!Utils.isDestroyedOrDetached(this@ResetPasswordActivity)) {
                            finish()
                        }
                        Toast.makeText(
                            G.context,
                            R.string.password_changed,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // Non-zero codes keep the screen open so the user can submit again.
                        G.showError(this@ResetPasswordActivity, "error:" + r.error)
                    }
                }
            },
            G.createErrorListener(this, indicator)
        )
    }

    companion object {
        fun createIntent(context: Context?, id: String, salt: String): Intent {
            val i: Intent = Intent(context, ResetPasswordActivity::class.java)
            i.putExtra("id", id)
            i.putExtra("salt", salt)
            return i
        }
    }
}
