/*
 * Changes the signed-in user's password after checking the form locally. The form needs three
 * non-empty fields, a matching confirmation and a new password of at least eight characters. The
 * server is then called twice in a chain. First it returns salts. Then the old and new passwords
 * are each SHA-256 hashed and bcrypt-hashed with their own salt and sent together. The
 * forgot-password link opens the reset-method chooser instead.
 */
package com.dramelor.ziktalk2.ui.change

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.ChangePasswordPacket
import com.dramelor.ziktalk2.global.GlobalLogin
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.password.SelectPasswordResetMethodActivity

class ChangePasswordActivity : AppCompatActivity() {
	private fun openSelectResetMethod() {
		val intent = Intent(this, SelectPasswordResetMethodActivity::class.java)
		startActivity(intent)
	}

	private fun submitPasswordChange() {
		val originalPassword = findViewById<EditText>(R.id.uiOriginalPassword).text.toString()
		val password = findViewById<EditText>(R.id.uiPassword).text.toString()
		val passwordConfirm = findViewById<EditText>(R.id.uiConfirmPassword).text.toString()

		// The checks run in order, and the first failure shows a toast and returns before any
		// request is made.
		if(TextUtils.isEmpty(originalPassword) || TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
			Toast.makeText(G.context, R.string.error_empty_field, Toast.LENGTH_SHORT).show()
			return
		}

		if(password != passwordConfirm) {
			Toast.makeText(G.context, R.string.password_confirm_mismatch, Toast.LENGTH_SHORT).show()
			return
		}

		// Only the new password's length is checked. Example: 7 characters is rejected and 8 is
		// accepted.
		if (password.length < 8) {
			Toast.makeText(G.context, R.string.error_invalid_password_length, Toast.LENGTH_SHORT).show()
			return
		}

		// The progress dialog stays up across both requests. Every end path dismisses it: the
		// inner response, a salt error, or either error listener.
		val progressDialog = CommonIndicator.show(this, false)
		NexusAddress.getPasswordSalt(G.session, { response ->
			if (response.error == 0) {
				val packet = ChangePasswordPacket().apply {
					// The salt request uses G.session, while this packet takes its id and ticket
					// from G.userId and G.ticket.
					id = G.userId
					ticket = G.ticket
					// The original password is hashed with the current salt and the new one with
					// pendingSalt. Both must be non-null when error is 0, or the !! throws with
					// the dialog still showing.
					passOrig = GlobalLogin.bcryptHash(GlobalLogin.sha256Hash(originalPassword), response.salt!!)
					passNew = GlobalLogin.bcryptHash(GlobalLogin.sha256Hash(password), response.pendingSalt!!)
					pendingSalt = response.pendingSalt
				}

				NexusAddress.changePassword(packet, { response1 ->
					progressDialog.dismiss()

					// Error 0 closes the screen, error 1 reports a wrong original password, and
					// any other code is shown as a raw error.
					when (response1.error) {
						0 -> {
							finish()

							Toast.makeText(G.context, R.string.password_changed, Toast.LENGTH_SHORT).show()
						}

						1 -> {
							// The screen stays open so the original password can be entered again.
							G.showError(this, R.string.original_password_incorrect)
						}

						else -> {
							G.showError(this, "change password error: " + response1.error)
						}
					}
				}, G.createErrorListener(this, progressDialog))
			} else {
				progressDialog.dismiss()

				// A salt-request error stops the flow before any hashing or change request.
				G.showError(this, "error: " + response.error)
			}
		}, G.createErrorListener(this, progressDialog))
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// override

	override fun onCreate(savedInstanceState: Bundle?) {
		ZLog.d("ChangePasswordActivity", "onCreate")
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_change_password)

		findViewById<TextView>(R.id.uiForgotPassword).setOnClickListener {
			openSelectResetMethod()
		}

		findViewById<Button>(R.id.uiUpdate).setOnClickListener {
			submitPasswordChange()
		}
	}
}
