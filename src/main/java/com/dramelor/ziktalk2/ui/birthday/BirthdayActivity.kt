/*
 * Lets the user pick a birthday and sends it, with the stored user id and ticket, through
 * NexusAddress.getUserProfileTicket. onCreate fills the date picker from the cached profile and
 * wires the save button. onClick formats the picked date, shows a blocking indicator and sends the
 * request. On error code 0 the returned profile replaces the cached one, a profile-edit event is
 * dispatched and the screen closes.
 */
package com.dramelor.ziktalk2.ui.birthday

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import kotlinx.android.synthetic.main.activity_birthday.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class BirthdayActivity : AppCompatActivity(), View.OnClickListener {

    override fun onClick(view: View?) {
        if (view == uiSave) {
            // DatePicker and GregorianCalendar both count months from 0, so the values pass
            // straight through: 5 March 2001 gives year 2001, month 2, day 5, formatted below as
            // "2001-03-05".
            val calendar = GregorianCalendar(uiDatePicker.year, uiDatePicker.month, uiDatePicker.dayOfMonth)
            // A fixed locale keeps the formatted text independent of the device's locale settings.
            val locale = Locale.US
            val from = SimpleDateFormat("yyyy-MM-dd", locale)
            val to = from.format(calendar.time)
            // The same indicator goes to both onResult and the error listener, so whichever path
            // runs can dismiss it.
            val indicator = CommonIndicator.show(this, false)
            val id = G.userId
            val ticket = G.ticket
            val packet = IdTicketCustomPacket(id, ticket, to)
            NexusAddress.getUserProfileTicket(packet, object : OnResultListener<UserProfileDataResponse> {
                override fun onResult(response: UserProfileDataResponse) {
                    indicator.dismiss()
                    if (response.error == 0) {
                        G.userProfile = response.profile
                        Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)
                        Toast.makeText(G.context, R.string.update_success, Toast.LENGTH_LONG).show()
                        // The activity finishes only when Utils.isDestroyedOrDetached reports
                        // false for it once the response has arrived.
                        if (!Utils.isDestroyedOrDetached(this@BirthdayActivity))
                            finish()
                    }
                    else
                        G.showError(this@BirthdayActivity, "update birthday error: " + response.error)
                }
            }, G.createErrorListener(this, indicator))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birthday)
        val birthday = G.userProfile?.birthday
        // With a null or empty birthday, the picker keeps its initial date.
        if (!birthday.isNullOrEmpty()) {
            val calendar = Calendar.getInstance()
            val from = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // The parse uses the same yyyy-MM-dd pattern that onClick writes.
            calendar.time = from.parse(birthday)
            uiDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
        }

        uiSave.setOnClickListener(this)
    }
}
