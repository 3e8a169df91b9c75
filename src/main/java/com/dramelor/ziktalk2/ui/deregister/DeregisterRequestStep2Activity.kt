/*
 * Middle screen of the deregistration flow, which collects a free-text reason. Next passes the
 * reason to step 3. Cancel, or result 1 coming back from step 3, sets result 1 and finishes, and
 * the step 1 callback turns that into finishing step 1.
 */
package com.dramelor.ziktalk2.ui.deregister

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.SupportActivity
import com.dramelor.ziktalk2.ui.activity.BaseActivity

class DeregisterRequestStep2Activity : BaseActivity() {
    companion object {
        fun openWithResult(activity: BaseActivity, result: (Int?) -> Unit) {
            val intent = Intent(activity, DeregisterRequestStep2Activity::class.java)
            // Only result code 1 reaches the callback. Any other code, such as the canceled
            // default left by a back press, is dropped, so the callback always receives 1.
            activity.startActivityWithListener(intent, 1) { resultCode, _ ->
                if (resultCode == 1) {
                    result(1)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deregister_request_step_2)

        findViewById<Button>(R.id.uiNext).setOnClickListener { onNextClick() }
        findViewById<Button>(R.id.uiAnswer).setOnClickListener { openSupport() }
        findViewById<Button>(R.id.uiCancel).setOnClickListener { onCancelClick() }
    }

    private fun onNextClick() {
        openStep3()
    }


    private fun onCancelClick() {
        finishWithPositiveResult()
    }

    private fun openSupport() {
        val intent = Intent(this, SupportActivity::class.java)
        startActivity(intent)
    }

    private fun openStep3() {

        // Read at click time and passed on as typed; an empty reason is not blocked here.
        val text = findViewById<EditText>(R.id.uiReason).text.toString()

        DeregisterRequestStep3Activity.openWithResult(this, text) {
            if (it == 1) {
                finishWithPositiveResult()
            }
        }
    }

    private fun finishWithPositiveResult() {
        setResult(1)
        finish()
    }
}
