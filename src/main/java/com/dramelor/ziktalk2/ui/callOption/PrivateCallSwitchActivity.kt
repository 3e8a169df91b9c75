/*
 * Lets the user choose whether to accept private calls, and explains any per-call price before
 * they save. onCreate builds the guide text, sets the switch from the cached profile and wires the
 * save button. submitPrivateCallSetting sends the switch state to the server. On success it
 * updates the cached profile, dispatches a profile-edit event, shows a toast and closes the
 * screen. The profile stores the setting inverted: denyPrivateCalls is null when calls are
 * allowed.
 */
package com.dramelor.ziktalk2.ui.callOption

import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import com.kyleduo.switchbutton.SwitchButton

class PrivateCallSwitchActivity : AppCompatActivity() {
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// private

	private fun submitPrivateCallSetting() {
		val uiSwitchOnOff = findViewById<SwitchButton>(R.id.uiSwitchOnOff)
		// Checked sends 1 (accept) and unchecked sends 0; the profile field below stores the
		// inverse of this value.
		val c = if (uiSwitchOnOff.isChecked) 1 else 0

		val progressDialog = CommonIndicator.show(this, false)
		// Both session id and ticket must be non-null here, or the !! throws before the request is
		// sent.
		NexusAddress.sendIntegerTicket(IdTicketCustomPacket(G.session.id!!, G.session.ticket!!, c), { response ->
			progressDialog.dismiss()

			if (response.error == 0) {
				// local update
				val up = G.userProfile
				if (up != null) {
					// Example: switch on gives c = 1, so denyPrivateCalls becomes null; switch off
					// gives c = 0, so it becomes 1.
					up.denyPrivateCalls = if (c == 1) null else 1
				}
				// The profile is written back even when it was null, which leaves it null.
				G.userProfile = up

				// dispatch
				Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)

				// ui update
				Toast.makeText(G.context, R.string.update_success, Toast.LENGTH_LONG).show()
				// The response can arrive after the screen is gone, so finish() is called only
				// while the activity is still attached.
				if (!Utils.isDestroyedOrDetached(this)) {
					finish()
				}
			} else {
				// The activity stays open on a server error, so the user can retry.
				G.showError(this, "update set accept private calls error: " + response.error)
			}
		}, G.createErrorListener(this, progressDialog))
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// override

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_private_call_switch)

		val desc = SpannableStringBuilder()
		val main = G.context.getString(R.string.private_call_desc)
		desc.append(main)

		val callPriceOnCall = GlobalHelper.ratioToPercent(G.userProfile?.minuteRateOrig)
		// The price paragraph is added only when G.isUserType(type, 5) is false and the converted
		// rate is above zero. A null rate goes through ratioToPercent like any other value.
		if (!G.isUserType(G.userProfile?.type, 5) && callPriceOnCall > 0.0) {
			desc.append("\n\n")

			// ui update
			var suffix = G.context.getString(R.string.call_desc_for_tutor)
			val callPriceDescText = G.formatDecimal1.format(callPriceOnCall)
			// The {s} placeholder in the tutor text is replaced with the formatted rate, and a
			// newline ends the paragraph.
			val text = suffix.replace("{s}", callPriceDescText) + "\n"
			val spannable = SpannableString(text)
			val color = ContextCompat.getColor(G.context, R.color.color_main)
			// The span covers only this appended paragraph, so the main description keeps its
			// default colour.
			spannable.setSpan(ForegroundColorSpan(color), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			desc.append(spannable)
		}

		val uiGuideText = findViewById<TextView>(R.id.uiGuideText)
		uiGuideText.text = desc

		val uiSwitchOnOff = findViewById<SwitchButton>(R.id.uiSwitchOnOff)
		// The switch starts on when denyPrivateCalls is null, which includes the case of no cached
		// profile.
		uiSwitchOnOff.setCheckedImmediately(G.userProfile?.denyPrivateCalls == null)

		val uiSave = findViewById<Button>(R.id.uiSave)
		uiSave.setOnClickListener {
			submitPrivateCallSetting()
		}
	}
}
