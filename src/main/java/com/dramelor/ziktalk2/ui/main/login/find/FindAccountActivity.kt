/*
 * Takes an email or phone number, sends it to the account lookup and opens one of three result
 * screens depending on how many accounts come back. start() passes prefill text under the
 * "defaultText" extra, which onCreate puts in the field. A text watcher keeps the OK button
 * enabled only while the field has text. onButtonOk shows a progress indicator and calls
 * NexusAddress.findAccount, and on success routeToResult dismisses the indicator and picks the
 * next screen.
 */
package com.dramelor.ziktalk2.ui.main.login.find

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.FindAccountData
import com.dramelor.ziktalk2.data.StringPacket
import com.dramelor.ziktalk2.data.response.custom.CustomResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.ui.common.CommonIndicator

import org.apache.commons.lang3.StringUtils

class FindAccountActivity : AppCompatActivity() {
    private lateinit var editText: EditText
    private lateinit var okButton: Button

    companion object {
        /**
         * The "defaultText" key must match the one read in onCreate; a blank value leaves the
         * field empty and OK disabled until the user types.
         */
        fun start(context: Context, defaultText: String) {
            context.startActivity(
                Intent(
                    context,
                    FindAccountActivity::class.java
                ).also { it.putExtra("defaultText", defaultText) })
        }
    }

    /**
     * Runs as the success callback of findAccount; the indicator is dismissed first, so it closes
     * even when no screen is opened.
     */
    private fun routeToResult(
        indicator: CommonIndicator,
        response: CustomResponse<Array<FindAccountData>>
    ) {
        indicator.dismiss()
        // Only an error code of exactly 0 counts as success; a null error or any other code only
        // dismisses the indicator, and the user stays on this screen.
        if (response.error != null && response.error == 0) {
            // Picks the screen by match count: a null or empty array opens the fail screen, 1
            // opens the detail screen for that single account, and 2 or more open the list screen
            // with the whole array.
            val intent = when (response.value?.size) {
                0, null -> Intent(this, FindAccountFailActivity::class.java)
                1 -> FindAccountInfoActivity.createIntent(this, response.value!![0])
                else -> FindAccountListActivity.createIntent(this, response.value!!)
            }
            startActivity(intent)
        }
    }

    fun onButtonOk(view: View) {
        if (editText.length() < 0) return
        // The same indicator goes to both the success and the error listener, so either path has
        // it to close.
        val indicator = CommonIndicator.show(this, false)
        // The raw field text is sent as is, with no trimming.
        val emailOrPhone = editText.text.toString()
        NexusAddress.findAccount(
            StringPacket(emailOrPhone),
            { routeToResult(indicator, it) },
            G.createErrorListener(this, indicator)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("FindAccountActivity", "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_account)

        editText = findViewById(R.id.activity_find_account_edit_text_email_or_phone)
        okButton = findViewById(R.id.activity_find_account_button_find)

        // isBlank treats null, empty and whitespace-only as blank, so none of those prefill the
        // field. The watcher is added after setText, so prefilling does not fire it, and the
        // button has to be enabled here by hand.
        val defaultText = intent.getStringExtra("defaultText")
        if (!StringUtils.isBlank(defaultText)) {
            editText.setText(defaultText)
            okButton.isEnabled = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) { /* do nothing */
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any non-empty text enables OK, including whitespace only, unlike the isBlank
                // check in onCreate.
                okButton.isEnabled = !s.isNullOrEmpty()
            }

        })
    }

}
