/*
 * Shows an activity-based prompt whose message and button labels come from intent extras, and
 * reports the chosen button through the activity result code. The companion opens it in one-button
 * mode. It then runs the callback only when the result code is 1, which is set solely by the
 * positive button.
 */
package com.dramelor.ziktalk2.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_two_button.*

// respond
//     1 : positive
//     2 : negative
class TwoButtonActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two_button)

        // A missing extra gives null, which leaves that text view empty.
        val message = intent.getStringExtra("EXTRA_MESSAGE")
        val positive = intent.getStringExtra("EXTRA_POSITIVE")
        val negative = intent.getStringExtra("EXTRA_NEGATIVE")
        val oneButton = intent.getBooleanExtra("EXTRA_ONE_BUTTON", false)

        activity_two_button_message.text = message
        activity_two_button_positive.text = positive

        // In one-button mode the negative label is never read, and the button is removed from the
        // layout.
        if (oneButton) {
            activity_two_button_negative.visibility = View.GONE
        } else {
            activity_two_button_negative.text = negative
            activity_two_button_negative.visibility = View.VISIBLE
        }
    }

    fun onButtonPositive(view: View) {
        // The result is set before finish() so the launching activity receives it.
        setResult(1)
        finish()
    }

    fun onButtonNegative(view: View) {
        setResult(2)
        finish()
    }

    companion object {
        fun openWithResultOneButton(context: BaseActivity, mMessage: String, mTextButtonPositive: String, callback: (() -> Unit)? = null) {
            val intent = Intent(context, TwoButtonActivity::class.java).apply {
                putExtra("EXTRA_MESSAGE", mMessage)
                putExtra("EXTRA_POSITIVE", mTextButtonPositive)
                putExtra("EXTRA_ONE_BUTTON", true)
            }

            // The back key finishes with RESULT_CANCELED (0), so only a tap on the positive button
            // triggers the callback.
            context.startActivityWithListener(intent, 1234) { resultCode: Int, _: Intent? ->
                if (resultCode == 1) {
                    callback?.invoke()
                }
            }
        }
    }
}
