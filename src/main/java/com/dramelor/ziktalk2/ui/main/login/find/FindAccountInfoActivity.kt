/*
 * Shows a single found account and lets the user pick email or phone as the destination for a
 * password-reset code. createIntent wraps the account with Parcels under "account". onCreate
 * unwraps it, fills the picture, name and option labels, and disables any option whose value is
 * missing. The next button calls goToVerification, which turns the chosen option into a route code
 * and opens the verification screen.
 */
package com.dramelor.ziktalk2.ui.main.login.find

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.FindAccountData
import com.dramelor.ziktalk2.ui.password.VerifyPasswordResetCodeActivity
import com.github.siyamed.shapeimageview.RoundedImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.parceler.Parcels

class FindAccountInfoActivity : AppCompatActivity() {
    private lateinit var accountData: FindAccountData;

    companion object {
        fun createIntent(context: Context, account: FindAccountData): Intent {
            val intent = Intent(context, FindAccountInfoActivity::class.java)
            intent.putExtra("account", Parcels.wrap(account))
            return intent
        }
    }

    /**
     * Route codes are 1 for email, 2 for phone, and -1 when nothing is chosen; the phone check
     * runs last, so it wins if both report checked.
     */
    private fun goToVerification() {
        var resetRoute = -1
        var destination = ""
        if (findViewById<RadioButton>(R.id.uiRadioEmail).isChecked) {
            resetRoute = 1
            // The email option is enabled only when the email is non-empty, which keeps this
            // assertion from failing on a choice the user made; the same holds for the phone
            // below.
            destination = accountData.email!!
        }
        if (findViewById<RadioButton>(R.id.uiRadioPhone).isChecked) {
            resetRoute = 2
            destination = accountData.phone!!
        }
        // With no option checked, a toast asks the user to choose and nothing is opened.
        if (resetRoute < 0) {
            val appContext = G.context
            Toast.makeText(appContext, R.string.please_choose_one, Toast.LENGTH_LONG).show()
            return
        }
        VerifyPasswordResetCodeActivity.open(this, accountData.id!!, resetRoute, destination)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("FindAccountInfoActivity", "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_account_info)

        // The key "account" must match createIntent; missing extras throw on the non-null
        // assertion.
        accountData = Parcels.unwrap<FindAccountData>(intent.extras!!.getParcelable("account"))
        // The placeholder drawable is the default for this request while the profile image loads.
        Glide.with(G.context).also { glide ->
            glide.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp));
            glide.load(accountData.profileImage)
                .into(findViewById<RoundedImageView>(R.id.uiProfileImage))
        }

        findViewById<TextView>(R.id.uiName).let { uiName ->
            uiName.text = accountData.name
        }

        // A non-empty email is appended to the option's own label in parentheses; a null or empty
        // one disables the option so it cannot be chosen.
        if (accountData.email?.isNotEmpty() == true)
            findViewById<RadioButton>(R.id.uiRadioEmail).let {
                it.append(" (${accountData.email!!})")
            }
        else findViewById<RadioButton>(R.id.uiRadioEmail).let { it.isEnabled = false }

        if (accountData.phone?.isNotEmpty() == true)
            findViewById<RadioButton>(R.id.uiRadioPhone).let {
                it.append(" (${accountData.phone!!})")
            }
        else findViewById<RadioButton>(R.id.uiRadioPhone).let { it.isEnabled = false }

        findViewById<View>(R.id.activity_find_account_info_button_next).setOnClickListener { goToVerification() }
    }
}
