/*
 * Shows a popup for one call-history entry, with the other person's photo and name and buttons to
 * open their profile, message them, call, review, block or report, and delete the entry. onCreate
 * wires every button and fills the header from callRecord.profile, which must be non-null or the
 * !! throws. The call and review actions first ask the server for data behind a blocking
 * CommonIndicator, then carry on in the result listener. Most actions dismiss the dialog once
 * launched, but review leaves it open and delete closes it only after the user confirms.
 */
package com.dramelor.ziktalk2.ui.callHistory

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.CallRecord
import com.dramelor.ziktalk2.data.DeleteCallRecordPacket
import com.dramelor.ziktalk2.data.GetUserProfilePacket
import com.dramelor.ziktalk2.data.IdTicketOtherIdPacket
import com.dramelor.ziktalk2.global.GlobalCall
import com.dramelor.ziktalk2.global.GlobalChat
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.RateActivity
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.BaseDialog
import com.dramelor.ziktalk2.ui.dialog.BlockReportDialog
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class CallHistoryDialog(val activity: AppCompatActivity,
                        val callRecord: CallRecord) : BaseDialog(activity) {

    companion object {
        fun show(activity: AppCompatActivity, callRecord: CallRecord) {
            CallHistoryDialog(activity, callRecord).show()
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_call_history)

        findViewById<CommonProfileImageView>(R.id.dialog_call_history_image_uiProfileImage).setOnClickListener { openProfile() }
        findViewById<Button>(R.id.dialog_call_history_button_background).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.dialog_call_history_button_see_profile).setOnClickListener { openProfile() }
        findViewById<Button>(R.id.dialog_call_history_button_message).setOnClickListener { sendMessage() }
        findViewById<Button>(R.id.dialog_call_history_button_call).setOnClickListener { startCall() }
        findViewById<Button>(R.id.dialog_call_history_button_write_review).setOnClickListener { writeReview() }
        findViewById<Button>(R.id.dialog_call_history_button_block_report).setOnClickListener { blockOrReport() }
        findViewById<Button>(R.id.dialog_call_history_button_delete).setOnClickListener { confirmDelete() }

        val profile = callRecord.profile!!

        // Glide is bound to G.context rather than to the dialog, and nobody_64dp is the
        // placeholder shown while the photo loads.
        val manager = Glide.with(G.context)
        manager.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
        manager.load(profile.profilePhotoUrl).into(findViewById<CommonProfileImageView>(R.id.dialog_call_history_image_uiProfileImage).photo)
        findViewById<TextView>(R.id.dialog_call_history_uiName).text = profile.name

        // a review can only be written for a type 3 call lasting more than 180 seconds
        if (callRecord.type == 3 && callRecord.durationSeconds > 180) {
            findViewById<Button>(R.id.dialog_call_history_button_write_review).alpha = 1f
            findViewById<Button>(R.id.dialog_call_history_button_write_review).isClickable = true
        } else {
            // A type 3 call of exactly 180 seconds still ends up here. This must run after
            // setOnClickListener above, because setting a click listener makes a view clickable
            // again.
            findViewById<Button>(R.id.dialog_call_history_button_write_review).alpha = 0.5f
            findViewById<Button>(R.id.dialog_call_history_button_write_review).isClickable = false
        }

    }

    private fun startCall() {
        val leftPermissions = Utils.getMissingPermissions(G.context, arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
        // If audio or camera permission is missing, the code requests both with code 244 and stops
        // here, so no call starts and the dialog stays open.
        if (leftPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, leftPermissions, 244)

        } else {
            val indicator = CommonIndicator.show(activity, false)
            // Fetches the other person's profile again and writes it to the caches before the call
            // uses it.
            NexusAddress.getUserProfile(GetUserProfilePacket(G.userId, G.ticket, callRecord.profile!!.id, 3), OnResultListener { packet ->
                indicator.dismiss()
                if (packet.error == 0) {
                    G.cacheManager.updateProfileCaches(packet.profile)
                    // The response arrives asynchronously, so the call starts only if Utils
                    // reports this dialog as neither destroyed nor detached.
                    if (!Utils.isDestroyedOrDetached(this@CallHistoryDialog)) {
                        GlobalCall.startTalking(activity, packet.profile, null)
                    }
                }
                // This runs for any error code, so a failed lookup closes the dialog without
                // starting a call.
                dismiss()
            }, OnResultListener {
                dismiss()
                indicator.dismiss()
            })
        }
    }

    private fun confirmDelete() {
        TwoButtonDialog.showDialogWithResIdsAndListeners(activity, null, R.string.ask_delete, R.string.answer_yes, R.string.answer_no,
                {
                    val packet = DeleteCallRecordPacket()
                    packet.id = G.userId
                    packet.ticket = G.ticket
                    packet.rowId = callRecord.rowId
                    // With null listeners the server delete is not awaited, and the local history
                    // drops the row at once whatever the server replies.
                    NexusAddress.deleteCallRecord(packet, null, null)
                    G.callHistoryManager.removeRecord(callRecord.rowId)
                    dismiss()
                },
                {})
    }

    private fun sendMessage() {
        // Chat is keyed by otherId, while profile and call use profile.id.
        GlobalChat.startChat(activity, callRecord.otherId, false)
        dismiss()
    }

    private fun openProfile() {
        PersonProfileActivity.start(context, callRecord.profile!!.id)
        dismiss()
    }

    private fun blockOrReport() {
        // Both otherId and sessionId must be non-null, or the !! throws before the block/report
        // dialog opens.
        BlockReportDialog.show(activity, callRecord.otherId!!, callRecord.sessionId!!, "", "", "", true)
        dismiss()
    }

    private fun writeReview() {

        val indicator = CommonIndicator.show(activity, false)
        // Fetches the user's review value for this person and passes packet.value to RateActivity,
        // and this dialog is not dismissed.
        NexusAddress.getSimpleReview(IdTicketOtherIdPacket(G.userId,
                G.ticket, callRecord.profile!!.id!!), OnResultListener { packet ->
            indicator.dismiss()
            val profile = callRecord.profile!!
            activity.startActivity(RateActivity.createIntent(G.context, profile.name!!, profile.id!!, profile.type,
                    callRecord.sessionId!!, packet.value, false))
        }, G.createErrorListener(activity, indicator))
    }

}
