/*
 * Final deregistration screen, which submits the request. The reason arrives as the EXTRA_REASON
 * extra from openWithResult and is sent with G.userId and G.ticket in a DeregisterPacket through
 * NexusAddress.deregister. On error 0 the user is logged out via G.logout, and the screen finishes
 * without setting a result, so the step 2 callback does not fire. Other codes show the numeric
 * error. Cancel sets result 1, which step 2 forwards to step 1, unwinding the flow.
 */
package com.dramelor.ziktalk2.ui.deregister

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.DeregisterPacket
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.SupportActivity
import com.dramelor.ziktalk2.ui.activity.BaseActivity
import com.dramelor.ziktalk2.ui.common.CommonIndicator

class DeregisterRequestStep3Activity : AppCompatActivity() {
    companion object {

        fun openWithResult(activity: BaseActivity, reason: String, result: (Int?) -> Unit) {
            val intent = Intent(activity, DeregisterRequestStep3Activity::class.java)
            // This key must match the one read in onCreate.
            intent.putExtra("EXTRA_REASON", reason)

            activity.startActivityWithListener(intent, 1) { resultCode, _ ->
                if (resultCode == 1) {
                    result(1)
                }
            }
        }
    }

    private var reason: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deregister_request_step_3)
        // The !! throws if the activity is started without the extra, so it has to be launched
        // through openWithResult.
        this.reason = intent.getStringExtra("EXTRA_REASON")!!
        findViewById<Button>(R.id.uiRequest).setOnClickListener { onRequestClick() }
        findViewById<Button>(R.id.uiAnswer).setOnClickListener { openSupport() }
        findViewById<Button>(R.id.uiCancel).setOnClickListener { onCancelClick() }
    }

    private fun onRequestClick() {
        submitDeregister()

    }

    private fun onCancelClick() {
        finishWithResult()
    }

    private fun openSupport() {
        val intent = Intent(this, SupportActivity::class.java)
        startActivity(intent)
    }

    private fun finishWithResult() {
        setResult(1)
        finish()
    }

    private fun submitDeregister() {
        // The indicator is dismissed in the result callback or handed to the error listener.
        val progressDialog = CommonIndicator.show(this, false)
        val userId = G.userId
        val ticket = G.ticket
        val packet = DeregisterPacket(userId, ticket, reason)
        NexusAddress.deregister(packet,
            OnResultListener { response: ResponseBase ->
                progressDialog.dismiss()
                if (response.error == 0) {
                    G.logout(this)
                    finish()
                } else {
                    G.showError(this, "deregister error: " + response.error)
                }
            },
            G.createErrorListener(this, progressDialog)
        )
    }


}
