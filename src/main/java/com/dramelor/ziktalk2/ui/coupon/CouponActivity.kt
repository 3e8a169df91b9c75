/*
 * Redeems a coupon code typed into the screen's edit field. onButtonRedeem sends G.userId,
 * G.ticket and the code through NexusAddress.useCoupon while a progress indicator is shown. The
 * result callback dismisses the indicator and then branches on the response error. Error 0 goes to
 * onRedeemSuccess, which clears the field, stores the returned profile in G.userProfile,
 * dispatches profileInfoEvent and shows the converted amount in a dialog. Any other code goes to
 * showErrorDialog.
 */
package com.dramelor.ziktalk2.ui.coupon

import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.data.response.UseCouponResponse2
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.enums.CoupleEvents

class CouponActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)
    }


    private fun showErrorDialog(error: Int) {

        // Known error codes map to their own messages; anything else is shown raw
        @StringRes val messageResId: Int = when (error) {
            -1 -> R.string.use_coupon_error_n1
            404 -> R.string.use_coupon_error_404
            1 -> R.string.use_coupon_error_1
            2 -> R.string.use_coupon_error_2
            3 -> R.string.use_coupon_error_3
            4 -> R.string.use_coupon_error_4
            5 -> R.string.use_coupon_error_5
            else -> {
                G.showError(this@CouponActivity, "error: $error")
                // Returning here skips the dialog call below, so an unlisted code such as 7 shows
                // only G.showError with "error: 7".
                return
            }
        }
        TwoButtonDialog.showDialogWithResIds(this, null, messageResId, R.string.ok, null)
    }

    private fun onRedeemSuccess(profile: UserProfileData?, amount: Double) {
        // Clear the coupon code input
        val editText = findViewById<EditText>(R.id.activity_coupon_edit_main)
        editText.setText("")

        // Save profile
        G.userProfile = profile
        // Dispatched after G.userProfile is assigned, so handlers that read it see the new
        // profile.
        Couple.getInstance().dispatch(CoupleEvents.profileInfoEvent, null)
        // Show success dialog
        val message =
            getString(R.string.use_coupon_success).replace("{s}", GlobalHelper.ratioToPercentInt(amount).toString())
        // The message is the success string with each {s} replaced by the integer that
        // ratioToPercentInt returns for amount.
        TwoButtonDialog.showDialogWithButtonResIds(this, null, message, R.string.ok, null)
    }

    fun onButtonRedeem(view: View) {
        val indicator = CommonIndicator.show(this, false)
        val userId = G.userId
        val ticket = G.ticket
        val editText = findViewById<EditText>(R.id.activity_coupon_edit_main)
        // The code is sent exactly as typed, even when empty; nothing trims or checks it here.
        val serial = editText.text.toString()
        NexusAddress.useCoupon(
            IdTicketCustomPacket(userId, ticket, serial),
            OnResultListener { response: UseCouponResponse2 ->
                indicator.dismiss()
                // Zero is the only success value. The indicator is already dismissed for both
                // branches, and G.createErrorListener is handed the same indicator.
                if (response.error == 0) {
                    onRedeemSuccess(response.profile, response.amount)
                } else showErrorDialog(response.error)
            },
            G.createErrorListener(this, indicator)
        )
    }
}
