/*
 * Builds a block and/or report request about another user and sends it to the server. The caller
 * supplies the other user's id and the chat room, session, post and comment ids, which go into the
 * packet unchanged. The block switch starts at the caller's blocked flag, and the report switch
 * starts off with its details section hidden. Picking any reason turns reporting on. submit
 * validates the reason and text, reads the G credentials and switch states, and posts a
 * BlockReportPacket while a progress indicator shows. The server reply then shows a success or
 * error message and closes the dialog.
 */
package com.dramelor.ziktalk2.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.BlockReportPacket
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.kyleduo.switchbutton.SwitchButton

class BlockReportDialog(
    val activity: AppCompatActivity,
    private val otherId: String,
    private val sessionId: String,
    private val chatRoomId: String,
    private val postId: String,
    private val commentId: String,
    private val blocked: Boolean
) : BaseDialog(activity) {

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_block_report)
        // The block switch reflects the caller's current state, while reporting always starts
        // switched off.
        findViewById<SwitchButton>(R.id.uiSwitchBlock).setCheckedImmediately(blocked)
        findViewById<SwitchButton>(R.id.uiSwitchReport).setCheckedImmediately(false)
        // The report details section is visible only while the report switch is on.
        findViewById<SwitchButton>(R.id.uiSwitchReport).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            val detail =
                findViewById<LinearLayout>(R.id.uiReportDetail)
            detail.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        // The switch was set off before this listener was attached, so the listener never ran for
        // the starting state and the section is hidden here directly.
        findViewById<LinearLayout>(R.id.uiReportDetail).visibility = View.GONE
        // Each of the four reason buttons switches reporting on through checkReportSwitch.
        findViewById<RadioButton>(R.id.uiRadioReportReasonBadwords).setOnClickListener { v: View? ->
            checkReportSwitch()
        }
        findViewById<RadioButton>(R.id.uiRadioReportReasonOther).setOnClickListener { v: View? ->
            checkReportSwitch()
        }
        findViewById<RadioButton>(R.id.uiRadioReportReasonSpamming).setOnClickListener { v: View? ->
            checkReportSwitch()
        }
        findViewById<RadioButton>(R.id.uiRadioReportReasonSexual).setOnClickListener { v: View? ->
            checkReportSwitch()
        }
        findViewById<TextView>(R.id.uiCancel).setOnClickListener { v: View -> dismiss() }
        findViewById<TextView>(R.id.uiOk).setOnClickListener { v: View -> submit() }
    }

    private fun submit() {
        val uiGroupRadioReport =
            findViewById<RadioGroup>(R.id.uiGroupRadioReport)
        // RadioGroup returns -1 here when no reason is checked, and that case falls through to a
        // code of 0.
        val reportReason = uiGroupRadioReport.checkedRadioButtonId
        // reason code sent to the server for the selected radio button
        val report = if (reportReason == findViewById<RadioButton>(
                R.id.uiRadioReportReasonBadwords
            ).id
        ) 1 else if (reportReason == findViewById<RadioButton>(
                R.id.uiRadioReportReasonSexual
            ).id
        ) 2 else if (reportReason == findViewById<RadioButton>(
                R.id.uiRadioReportReasonSpamming
            ).id
        ) 8 else if (reportReason == findViewById<RadioButton>(
                R.id.uiRadioReportReasonOther
            ).id
        ) 4 else 0
        val uiSwitchReport =
            findViewById<SwitchButton>(R.id.uiSwitchReport)
        // With reporting on and no reason picked, a message is shown and nothing is sent.
        if (uiSwitchReport.isChecked && reportReason == -1) {
            Toast.makeText(activity, R.string.please_select_report_reason, Toast.LENGTH_SHORT)
                .show()
            return
        }
        // the "other" reason needs a written explanation
        if (uiSwitchReport.isChecked && report == 4) {
            // For example, picking the "other" button gives report 4, and an empty text box then
            // stops the submit.
            val uiMoreInfo = findViewById<EditText>(R.id.uiMoreInfo)
            if (uiMoreInfo.text.isEmpty()) {
                Toast.makeText(activity, R.string.please_write_reason, Toast.LENGTH_SHORT).show()
                return
            }
        }
        // The sender's identity and pass code come from G and go into the packet alongside the ids
        // of the other user and the context.
        val userId = G.userId
        val passCode = G.ticket
        val uiMoreInfo = findViewById<EditText>(R.id.uiMoreInfo)
        // The text is read and sent whatever reason is chosen, even when it is empty.
        val moreInfo = uiMoreInfo.text.toString()
        val uiSwitchBlock =
            findViewById<SwitchButton>(R.id.uiSwitchBlock)
        val block = uiSwitchBlock.isChecked
        val uiSwitchReport2 =
            findViewById<SwitchButton>(R.id.uiSwitchReport)
        val report2 = uiSwitchReport2.isChecked
        // Both the reason code and the report switch state are sent. For example, block on, report
        // off and no reason gives report 0, block true and report2 false.
        val data = BlockReportPacket(
            userId, passCode,
            otherId, chatRoomId, sessionId, postId, commentId,
            report, moreInfo, block, report2
        )
        // The indicator is dismissed in onResult on a reply; it is also handed to the error
        // listener built by G.createErrorListener.
        val indicator = CommonIndicator.show(activity, false)
        NexusAddress.reportBlock(
            data, object : OnResultListener<ResponseBase> {
                override fun onResult(data: ResponseBase) {
                    indicator.dismiss()
                    // An error of 0 counts as success; any other value is shown as "error: "
                    // followed by the code.
                    if (data.error == 0) {
                        OneButtonDialog.showWithResources(
                            activity,
                            null,
                            R.string.block_report_successful
                        )
                    } else G.showError(null, "error: " + data.error)
                    // The dialog closes after a reply in both branches, but not on the
                    // error-listener path.
                    dismiss()
                }
            }, G.createErrorListener(activity, indicator)
        )
    }

    private fun checkReportSwitch() {
        val uiSwitchReport =
            findViewById<SwitchButton>(R.id.uiSwitchReport)
        // Setting the switch to checked is how a reason click turns reporting on.
        uiSwitchReport.isChecked = true
    }

    companion object {
        fun show(
            activity: AppCompatActivity, otherId: String, sessionId: String,
            chatRoomId: String, postId: String, commentId: String, blocked: Boolean
        ) {
            // The constructor is called with the same argument order as show receives them.
            BlockReportDialog(
                activity, otherId, sessionId,
                chatRoomId, postId, commentId, blocked
            ).show()
        }
    }
}
