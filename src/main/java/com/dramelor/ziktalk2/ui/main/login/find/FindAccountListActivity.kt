/*
 * Lists several matching accounts, one inflated row each, and opens a per-account screen on tap.
 * createIntent copies the array into an ArrayList and wraps it under "accounts", and onCreate
 * unwraps that same type. Each row shows the picture, name, sign-up type and email, and holds its
 * account in the view tag. A tap opens the reset-options screen for "email" accounts and the
 * summary screen for every other type.
 */
package com.dramelor.ziktalk2.ui.main.login.find

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.FindAccountData
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList
import java.util.Arrays

import org.parceler.Parcels

class FindAccountListActivity : AppCompatActivity() {
    /**
     * Holds the unwrapped list; assigned once in onCreate.
     */
    private lateinit var accounts: ArrayList<FindAccountData>

    companion object {
        fun createIntent(context: Context, accounts: Array<FindAccountData>): Intent {
            val intent = Intent(context, FindAccountListActivity::class.java)
            // The array is copied into an ArrayList to match the type unwrapped in onCreate; the
            // "accounts" key must match as well.
            intent.putExtra("accounts", Parcels.wrap(ArrayList(Arrays.asList(*accounts))))
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("FindAccountListActivity", "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_account_list)

        // The container is emptied first, so it holds only the rows added below.
        findViewById<LinearLayout>(R.id.uiAccountContainer).removeAllViews()
        (Parcels.unwrap<ArrayList<FindAccountData>>(intent.extras!!.getParcelable("accounts"))).let {
            accounts = it
            for (f in it) {
                // attachToRoot is false, so the container only supplies layout params; the row is
                // attached by the addView call further down.
                val v = layoutInflater.inflate(
                    R.layout.view_account_item,
                    findViewById<LinearLayout>(R.id.uiAccountContainer),
                    false
                ) as ViewGroup

                Glide.with(G.context).also { glide ->
                    glide.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp));
                    glide.load(f.profileImage)
                        .into(v.findViewById<CommonProfileImageView>(R.id.uiProfileImage).photo)
                }

                v.findViewById<TextView>(R.id.uiName).let { uiName ->
                    uiName.text = f.name
                }
                // The known types "google", "facebook" and "email" map to localized strings; any
                // other value is shown raw.
                v.findViewById<TextView>(R.id.uiGuide).let { uiGuide ->
                    when (f.registerType) {
                        "google" -> uiGuide.setText(R.string.signed_up_with_google)
                        "facebook" -> uiGuide.setText(R.string.signed_up_with_facebook)
                        "email" -> uiGuide.setText(R.string.signed_up_with_email)
                        else -> uiGuide.text = f.registerType
                    }

                }
                v.findViewById<TextView>(R.id.uiEmail).let {
                    it.text = f.email
                }

                // The tag carries the account, so the click handler can read it back from the
                // view.
                v.tag = f
                findViewById<LinearLayout>(R.id.uiAccountContainer).addView(v)

                // The tapped account comes from the tag, but the target screen is chosen from f
                // captured by the loop; both point to the same object because the tag was set to
                // f.
                v.setOnClickListener {
                    it.tag.let {
                        val next = it as FindAccountData
                        startActivity(
                            if (f.registerType == "email")
                                FindAccountInfoActivity.createIntent(this, next)
                            else
                                FindAccountInfoExtActivity.createIntent(this, next)
                        )
                    }
                }
            }
        }
    }
}
