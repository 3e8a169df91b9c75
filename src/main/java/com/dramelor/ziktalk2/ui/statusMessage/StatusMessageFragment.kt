/*
 * Lets the user edit their status message: the field is prefilled from G.userProfile, a live
 * counter shows the current length, and the save button sends the text to the server. Text longer
 * than 80 characters is rejected with a toast before any request is made. On success the global
 * profile is replaced, profile info and edit events are dispatched through Couple, and the host
 * activity is finished. An indicator is shown for the duration of the request.
 */
package com.dramelor.ziktalk2.ui.statusMessage

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import kotlinx.android.synthetic.main.fragment_status_message.*

/**
 * 상태 메시지 편집
 */
class StatusMessageFragment : Fragment(), View.OnClickListener {


    companion object {
        fun newInstance(): StatusMessageFragment {
            return StatusMessageFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ZLog.d("StatusMessageFragment", "onCreateView")
        val v = inflater.inflate(R.layout.fragment_status_message, container, false)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The {s} placeholder becomes 80, the same limit that onClick enforces.
        uiGuideText.text = G.context.getString(R.string.please_write_status_message)
                .replace("{s}", 80.toString())

        uiStatusMessage.setText(G.userProfile?.stsMsg)
        // Places the cursor after the prefilled text instead of at the start.
        uiStatusMessage.setSelection(uiStatusMessage.text?.length!!)

        uiCharacterLength.text = getString(R.string.status_message_length).replace("{s}", uiStatusMessage.length().toString())
        // The counter is rewritten on every edit, so typing a fifth character shows 5 in place of
        // {s}.
        uiStatusMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                uiCharacterLength.text = getString(R.string.status_message_length).replace("{s}", uiStatusMessage.length().toString())
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        uiSave.setOnClickListener(this)

    }


    override fun onClick(v: View?) {
        ZLog.d("StatusMessageFragment", "onClick")

        if (v == uiSave) {
            val statusMessage = uiStatusMessage.text.toString()
            // String.length counts UTF-16 units, so a character outside the basic plane, such as
            // many emoji, counts as two toward the 80.
            if (statusMessage.length > 80) {
                Toast.makeText(G.context, G.context.getString(R.string.error_too_long_status_message).replace("{s}", 80.toString()), Toast.LENGTH_LONG)
                        .show()
                return
            }

            val b = CommonIndicator.show(requireActivity(), false)
            // Bundles the user id, ticket and new message into one request body.
            val id = IdTicketCustomPacket(G.userId, G.ticket, statusMessage)

            val listener: OnResultListener<UserProfileDataResponse> = object : OnResultListener<UserProfileDataResponse> {
                override fun onResult(result: UserProfileDataResponse) {
                    b.dismiss()
                    // A nonzero error code only dismisses the indicator, and the screen stays open
                    // with no message from this listener.
                    if (result.error == 0) {
                        G.userProfile = result.profile

                        Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileInfoEvent, null)
                        Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)

                        Toast.makeText(G.context, R.string.update_success, Toast.LENGTH_LONG).show()
                        // The response can arrive after the user has left the screen, so finishing
                        // is skipped when Utils.isDestroyedOrDetached reports true.
                        if (!Utils.isDestroyedOrDetached(this@StatusMessageFragment)) {
                            activity?.finish()
                        }
                    }
                }
            }

            // The indicator b is handed to the error listener as well as dismissed in onResult.
            NexusAddress.getUserProfileExtra(id, listener, G.createErrorListener(activity, b))
        }
    }
}
