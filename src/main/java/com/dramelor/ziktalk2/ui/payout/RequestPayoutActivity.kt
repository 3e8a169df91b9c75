/*
 * Lets the user enter an amount to request as a payout, shows its dollar value, and sends the
 * request after confirmation. The max field is filled from G.tutorStats payable earnings and is
 * then read back as the ceiling for both the live coloring and the submit checks. On submit, the
 * amount must not exceed that max and must convert to at least 20 dollars, and the profile must
 * have complete details for its chosen payout method. A confirmation dialog then sends the
 * request, and on success the profile and stats are refreshed before the screen closes.
 */
package com.dramelor.ziktalk2.ui.payout

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.RequestPayoutPacket
import com.dramelor.ziktalk2.data.TutorStats
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.data.response.custom.CustomResponse
import com.dramelor.ziktalk2.enums.PayoutMethodKeywordType
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import java.text.NumberFormat
import java.util.HashMap
import java.util.Locale

/**
 * The activity is its own click listener, and onCreate registers it on both the max button and the
 * request button.
 */
class RequestPayoutActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created on first use by findViewCached and maps a view id to the view that was found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Writes the payable earnings, converted by ratioToPercentInt, into the max field and then
     * recolors, so the current entry is checked against the new max.
     */
    private fun showMax() {
        (findViewCached(R.id.uiRequestingAmountGemsMax) as TextView).text = GlobalHelper.ratioToPercentInt(G.tutorStats?.payableEarnings).toString()
        updatePayoutViews()
    }

    private fun updatePayoutViews() {
        // Text that is not an integer, such as an empty field, counts as 0 here.
        val amount = (findViewCached(R.id.uiRequestingAmountGems) as EditText).text.toString().toIntOrNull() ?: 0
        // The max is parsed back from the displayed text, so showMax must have written an integer
        // before this runs.
        val maxEnteringAmount = (findViewCached(R.id.uiRequestingAmountGemsMax) as TextView).text.toString().toInt()
        val cash = GlobalHelper.percentToRatio(amount)
        (findViewCached(R.id.uiPayoutAmountDollars) as TextView).text = NumberFormat.getCurrencyInstance(Locale.US).format(cash)
        // Normal colors are used only when both rules pass; an entry that converts to 19.99
        // dollars turns gray even when it is under the max, matching the rejections in onClick.
        if (amount <= maxEnteringAmount && cash >= 20) {
            (findViewCached(R.id.uiRequestingAmountGems) as EditText).setTextColor(ContextCompat.getColor(G.context, R.color.font_dark_main))
            (findViewCached(R.id.uiPayoutAmountDollars) as TextView).setTextColor(ContextCompat.getColor(G.context, R.color.color_sub2))
        } else {
            (findViewCached(R.id.uiRequestingAmountGems) as EditText).setTextColor(Color.GRAY)
            (findViewCached(R.id.uiPayoutAmountDollars) as TextView).setTextColor(Color.GRAY)
        }
    }

    /**
     * Calls findViewById only when the cache has no entry for the id; a stored null counts as a
     * miss, so the lookup is repeated next time.
     */
    fun findViewCached(id: Int): View? {
        if (null == viewCache) viewCache = HashMap()
        var cached = viewCache!![id]
        if (null == cached) {
            cached = findViewById(id)
            viewCache!![id] = cached
        }
        return cached
    }

    override fun onClick(view: View?) {
        // The clicked view is matched by identity against the cached button instances.
        if (view == findViewCached(R.id.uiMax)) {
            (findViewCached(R.id.uiRequestingAmountGems) as EditText).setText((findViewCached(R.id.uiRequestingAmountGemsMax) as TextView).text)
            // Setting the text also fires the text watcher, so this recolor runs a second time.
            updatePayoutViews()
        } else if (view == findViewCached(R.id.uiRequestPayout)) {
            val requesting = (findViewCached(R.id.uiRequestingAmountGems) as EditText).text.toString().toIntOrNull() ?: 0
            val maxEnteringAmount = (findViewCached(R.id.uiRequestingAmountGemsMax) as TextView).text.toString().toInt()
            // The checks run in order (over the max, under 20 dollars, then incomplete payout
            // details), and each one shows a toast and returns before any request is made.
            if (requesting > maxEnteringAmount) {
                Toast.makeText(G.context, R.string.request_payout_alert_over_payable_amount, Toast.LENGTH_SHORT).show()
                return
            }
            val cash: Double = GlobalHelper.percentToRatio(requesting)
            if (cash < 20) {
                Toast.makeText(G.context, G.context.getString(R.string.request_payout_alert_minimum_dollars).replace("{s}", NumberFormat.getCurrencyInstance(Locale.US).format(20.0)), Toast.LENGTH_SHORT).show()
                return
            }
            val profile: UserProfileData? = G.userProfile
            // check account info: paypal/bank
            val methodName: String? = when (profile?.payoutMethod) {
                PayoutMethodKeywordType.PAYPAL.value ->
                    if (profile?.paypal.isNullOrEmpty()) null
                    else G.context.getString(R.string.payout_method_value_paypal)
                PayoutMethodKeywordType.BANK.value ->
                    if (profile?.bank.isNullOrEmpty() || profile?.bankNumber.isNullOrEmpty() || profile?.bankHolderName.isNullOrEmpty()) null
                    else G.context.getString(R.string.payout_method_value_bank)
                else -> null
            }
            if (null == methodName) {
                Toast.makeText(G.context, R.string.request_payout_alert, Toast.LENGTH_SHORT).show()
                return
            }
            // {s1} receives the dollar amount in US format and {s2} the payout method label.
            val message: String = G.context.getString(R.string.payout_confirm_message)
                .replace("{s1}", NumberFormat.getCurrencyInstance(Locale.US).format(cash))
                .replace("{s2}", methodName)
            // The first lambda runs on the yes answer; the no action does nothing.
            TwoButtonDialog.showDialogWithListeners(this, null, message, R.string.request_payout_yes, R.string.answer_no, {
                val packet: RequestPayoutPacket = RequestPayoutPacket(G.userId, G.ticket, cash)
                // The indicator stays up across both network calls and is dismissed on every
                // result path, including the error listeners it is passed to.
                val indicator: CommonIndicator = CommonIndicator.show(this@RequestPayoutActivity, false)
                NexusAddress.requestPayout(packet,
                    object : OnResultListener<UserProfileDataResponse> {
                        override fun onResult(response: UserProfileDataResponse) {
                            // An error of 0 means success; the returned profile is stored and the
                            // stats are fetched again, so the payable amount reflects the payout.
                            if (0 == response.error) {
                                G.userProfile = response.profile
                                NexusAddress.getTutorStats(G.session, object : OnResultListener<CustomResponse<TutorStats>> {
                                    override fun onResult(response: CustomResponse<TutorStats>) {
                                        indicator.dismiss()
                                        if (response.error != 0) G.showError(this@RequestPayoutActivity, "get tutor stats error ${response.error}")
                                        else {
                                            G.tutorStats = response.value
                                            // Announces the profile change to other listeners,
                                            // then finishes only if the activity is still alive
                                            // after the asynchronous calls.
                                            Couple.getInstance().dispatch(CoupleEvents.profileInfoEvent, null)
                                            if (!Utils.isDestroyedOrDetached(this@RequestPayoutActivity)) finish()
                                        }
                                    }
                                }, G.createErrorListener(this@RequestPayoutActivity, indicator))
                            } else {
                                indicator.dismiss()
                                G.showError(this@RequestPayoutActivity, "request payout error: ${response.error}")
                            }
                        }
                    }, G.createErrorListener(this@RequestPayoutActivity, indicator)
                )
            }, {})
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_payout)
        // Runs immediately with whatever stats are already held, so the max field has a value
        // before any fetch completes.
        showMax()
        // Stats not loaded yet are fetched once, and the max is filled again when they arrive.
        if (null == G.tutorStats) NexusAddress.getTutorStats(G.session, object : OnResultListener<CustomResponse<TutorStats>> {
            override fun onResult(response: CustomResponse<TutorStats>) {
                if (response.error != 0) G.showError(this@RequestPayoutActivity, "get tutor stats error ${response.error}")
                else {
                    G.tutorStats = response.value
                    showMax()
                }
            }
        }, G.createErrorListener(this))
        (findViewCached(R.id.uiRequestingAmountGems) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updatePayoutViews()
            }
            override fun afterTextChanged(s: Editable) {}
        })
        (findViewCached(R.id.uiMax) as Button).setOnClickListener(this)
        (findViewCached(R.id.uiRequestPayout) as Button).setOnClickListener(this)
    }


}
