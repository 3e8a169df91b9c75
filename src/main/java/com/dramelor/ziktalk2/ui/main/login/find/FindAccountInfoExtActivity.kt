/*
 * Summary screen for an account registered with a type other than "email", opened from the account
 * list. It unwraps the account from the "account" extra and shows its picture, its name and a
 * guide sentence naming the registration type. It also shows the email and phone when present.
 * Next opens MainActivity.
 */
package com.dramelor.ziktalk2.ui.main.login.find

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.FindAccountData
import com.dramelor.ziktalk2.ui.main.MainActivity
import com.github.siyamed.shapeimageview.RoundedImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.parceler.Parcels

class FindAccountInfoExtActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var accountData: FindAccountData

    companion object {
        fun createIntent(context: Context, account: FindAccountData): Intent {
            val intent = Intent(context, FindAccountInfoExtActivity::class.java)
            intent.putExtra("account", Parcels.wrap(account))
            return intent
        }
    }

    /**
     * Only the Next button is handled; clicks from any other view fall through and do nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<Button>(R.id.uiNext) -> {
                MainActivity.start(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("FindAccountInfoExtActivity", "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_account_info_ext)

        accountData = Parcels.unwrap<FindAccountData>(intent.extras!!.getParcelable("account"))

        Glide.with(G.context).also { glide ->
            glide.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp));
            glide.load(accountData.profileImage)
                .into(findViewById<RoundedImageView>(R.id.uiProfileImage))
        }

        findViewById<TextView>(R.id.uiName).let { uiName ->
            uiName.text = accountData.name
        }

        // The first character of registerType is capitalised, so "google" becomes "Google", and
        // that word replaces both {s1} and {s2} in the resource string. A null type fails the
        // assertion, and an empty one throws on chars[0].
        accountData.registerType!!.toCharArray().let { chars ->
            chars[0] = Character.toUpperCase(chars[0])
            findViewById<TextView>(R.id.uiGuide).let { uiGuide ->
                uiGuide.text = G.context.getString(R.string.account_created_with_abc).replace("{s1}", String(chars)).replace("{s2}", String(chars))
            }
        }

        // A present email is shown after the label as ": value"; otherwise the whole row is
        // removed from the layout with GONE.
        if (accountData.email?.isNotEmpty() == true)
            findViewById<TextView>(R.id.uiEmail).let {
                it.append(": ${accountData.email!!}")
            }
        else findViewById<TextView>(R.id.uiEmail).visibility = View.GONE

        // A missing phone leaves the row visible but disabled, unlike the email row above.
        if (accountData.phone?.isNotEmpty() == true)
            findViewById<TextView>(R.id.uiPhone).let {
                it.append(": ${accountData.phone!!}")
            }
        else findViewById<TextView>(R.id.uiPhone).let { it.isEnabled = false }

        findViewById<Button>(R.id.uiNext).setOnClickListener(this)
    }
}
