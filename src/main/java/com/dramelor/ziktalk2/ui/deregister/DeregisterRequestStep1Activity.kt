/*
 * First screen of the account deregistration flow. The request button opens step 2, the answer
 * button opens SupportActivity, and cancel sets result code 1 and finishes. When step 2 reports
 * result 1, this screen finishes too, so the whole flow closes.
 */
package com.dramelor.ziktalk2.ui.deregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.SupportActivity
import com.dramelor.ziktalk2.ui.activity.BaseActivity

class DeregisterRequestStep1Activity : BaseActivity() {
    companion object {
        /**
         * Launched with plain startActivity, so no caller receives the result code this screen
         * sets.
         */
        fun start(context: Context) {
            val intent = Intent(context, DeregisterRequestStep1Activity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deregister_request_step_1)

        findViewById<Button>(R.id.uiRequest).setOnClickListener { onRequestClick() }
        findViewById<Button>(R.id.uiAnswer).setOnClickListener { openSupport() }
        findViewById<Button>(R.id.uiCancel).setOnClickListener { onCancelClick() }
    }

    private fun onRequestClick() {
        openStep2()
    }

    private fun onCancelClick() {
        finishWithPositiveResult()
    }

    private fun openSupport() {
        val intent = Intent(this, SupportActivity::class.java)
        startActivity(intent)
    }

    private fun openStep2() {
        DeregisterRequestStep2Activity.openWithResult(this) {
            // Step 2 sets result 1 both on its own cancel and after step 3 returns 1, so either
            // path closes this screen as well.
            if (it == 1) {
                finish()
            }
        }
    }

    private fun finishWithPositiveResult() {
        setResult(1)
        finish()
    }
}
