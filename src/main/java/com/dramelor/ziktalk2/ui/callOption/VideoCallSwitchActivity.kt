/*
 * Lets the user turn acceptance of video calls on or off. onCreate sets the switch from the cached
 * profile's acceptVideoCalls, and the save button calls submitVideoCallSetting. That method sends
 * the boolean to the server with the session id and ticket. On success it stores the value in the
 * cached profile, dispatches a profile-edit event, shows a toast and closes the screen.
 */
package com.dramelor.ziktalk2.ui.callOption

import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import com.kyleduo.switchbutton.SwitchButton

class VideoCallSwitchActivity : AppCompatActivity() {
	private fun submitVideoCallSetting() {
		val uiSwitchOnOff = findViewById<SwitchButton>(R.id.uiSwitchOnOff)
		// Unlike the private-call screen, the value is sent as a boolean and stored unchanged.
		val c = uiSwitchOnOff.isChecked

		val progressDialog = CommonIndicator.show(this, false)
		// Throws before sending if the session id or ticket is null, because of the !! operators.
		NexusAddress.setBooleanTicket(IdTicketCustomPacket(G.session.id!!, G.session.ticket!!, c), { response ->
			progressDialog.dismiss()

			if (response.error == 0) {
				// local update
				val up = G.userProfile
				if (up != null) {
					// Only the cached copy is changed here; other screens learn of it through the
					// profileEditEvent dispatched below.
					up.acceptVideoCalls = c
				}
				G.userProfile = up

				// dispatch
				Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)

				// ui update
				Toast.makeText(G.context, R.string.update_success, Toast.LENGTH_LONG).show()
				// finish() is skipped if the activity was destroyed or detached while the request
				// was pending.
				if (!Utils.isDestroyedOrDetached(this)) {
					finish()
				}
			} else {
				// The screen stays open after a server error, so the user can try again.
				G.showError(this, "update set accept video calls error: " + response.error)
			}
		}, G.createErrorListener(this, progressDialog))
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// override

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_video_call_switch)

		val up = G.userProfile
		val acceptVideoCalls: Boolean? = up?.acceptVideoCalls
		// A null value, or no cached profile, starts the switch off.
		if (acceptVideoCalls != null) {
			val uiSwitchOnOff = findViewById<SwitchButton>(R.id.uiSwitchOnOff)
			uiSwitchOnOff.setCheckedImmediately(acceptVideoCalls)
		} else {
			val uiSwitchOnOff = findViewById<SwitchButton>(R.id.uiSwitchOnOff)
			uiSwitchOnOff.setCheckedImmediately(false)
		}

		val uiSave = findViewById<Button>(R.id.uiSave)
		uiSave.setOnClickListener {
			submitVideoCallSetting()
		}
	}
}
