/*
 * Shows one subscription's usage counters and lets the user change days or time, request or cancel
 * a hold, or request an advance. The subscription is looked up by the "subscriptionId" argument in
 * the list held by SubscriptionsFragment's current instance. Changes of days, time and hold go
 * through child dialogs whose callbacks lead to onInfoChanged. Cancel-hold and advance first ask
 * in a TwoButtonDialog and then call the server. Any success closes this dialog with a toast, and
 * child dialogs are closed whenever this one pauses or is dismissed.
 */
package com.dramelor.ziktalk2.ui.subscription

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.data.IdTicketOtherIdPacket
import com.dramelor.ziktalk2.data.SubscriptionData
import com.dramelor.ziktalk2.data.response.SubscriptionUserProfileResponse
import com.dramelor.ziktalk2.data.response.custom.CustomResponse
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import kotlinx.android.synthetic.main.fragment_subscription_setting_dialog.*
import java.lang.ref.WeakReference
import java.util.concurrent.Callable

class SubscriptionSettingDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * Read from the arguments in onViewCreated; while it is null the cancel-hold and advance
     * buttons do nothing.
     */
    private var subscriptionId: String? = null

    /**
     * Child dialogs are kept so onPause and onDismiss can close them along with this dialog.
     */
    private var detailDialog: SubscriptionDetailDialogFragment? = null
    private var holdingDialog: SubscriptionHoldingDialogFragment? = null
    private var confirmDialog: TwoButtonDialog? = null

    /**
     * Shared end point for every successful change; dismissAllowingStateLoss avoids an exception
     * when a result arrives after state has been saved.
     */
    private fun onInfoChanged() {
        dismissAllowingStateLoss()

        Toast.makeText(G.context, R.string.subscription_ticket_setting_info_changed, Toast.LENGTH_LONG).show()
    }

    @SuppressLint("SetTextI18n")
    private fun bindSubscriptionData(subscriptionData: SubscriptionData?) {
        if (subscriptionData == null)
            return

        val cumulativeChangeDays = subscriptionData.cumulativeChangeDays
        val maxChangeDays = subscriptionData.maxChangeDays
        uiChangeDays.text = getString(R.string.subscription_ticket_setting_change_day) + "\n(" + " %d / %d ".format(cumulativeChangeDays, maxChangeDays) + ")"

        val cumulativeTimeChanges = subscriptionData.cumulativeTimeChanges
        val maxTimeChanges = subscriptionData.maxTimeChanges
        uiChangeTime.text = getString(R.string.subscription_ticket_setting_change_time) + "\n(" + " %d / %d ".format(cumulativeTimeChanges, maxTimeChanges) + ")"

        val cumulativeAdvances = subscriptionData.cumulativeAdvances
        val maxAdvances = subscriptionData.maxAdvances
        uiAdvance.text = getString(R.string.subscription_ticket_setting_request_advance) + "\n(" + " %d / %d ".format(cumulativeAdvances, maxAdvances) + ")"

        // A non-null hold date means the subscription is on hold; otherwise it is in the default
        // state.
        if (subscriptionData.holdDateUnixSeconds == null) {// default state
            // A button stays enabled only while its count is below its limit, so 3 of 3 disables
            // it.
            uiChangeDays.isEnabled = cumulativeChangeDays < maxChangeDays
            uiChangeTime.isEnabled = cumulativeTimeChanges < maxTimeChanges
            uiAdvance.isEnabled = cumulativeAdvances < maxAdvances

            val cumulativeHolds = subscriptionData.cumulativeHolds
            val maxHolds = subscriptionData.maxHolds
            uiHold.text = getString(R.string.subscription_ticket_setting_request_hold) + "\n(" + " %d / %d ".format(cumulativeHolds, maxHolds) + ")"
            uiHold.isEnabled = cumulativeHolds < maxHolds
            uiHold.visibility = View.VISIBLE

            uiCancelHold.isEnabled = false
            uiCancelHold.visibility = View.GONE
        } else { // hold state
            // While on hold, only the cancel-hold button is shown and enabled.
            uiChangeDays.isEnabled = false
            uiChangeTime.isEnabled = false
            uiAdvance.isEnabled = false
            uiHold.isEnabled = false
            uiHold.visibility = View.GONE

            uiCancelHold.isEnabled = true
            uiCancelHold.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Published through the companion's instance until onDestroy clears it.
        instanceRef = WeakReference(this)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscription_setting_dialog, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        instanceRef.clear()
    }

    override fun onPause() {
        super.onPause()

        // Child dialogs are closed whenever this dialog leaves the foreground.
        detailDialog?.dismiss()
        holdingDialog?.dismiss()
        confirmDialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A tap outside closes the dialog, which also runs onDismiss.
        dialog!!.setCanceledOnTouchOutside(true)

        var bundle = this.arguments
        if (bundle != null)
            subscriptionId = bundle.getString("subscriptionId")

        // find subscription object
        SubscriptionsFragment.getCurrentInstance().get()?.let { fragment ->
            subscriptionId?.let {
                // Nothing is bound if the list fragment is gone or has no subscription with this
                // id.
                bindSubscriptionData(fragment.findSubscriptionById(it))
            }
        }

        uiChangeDays.setOnClickListener(this)
        uiChangeTime.setOnClickListener(this)
        uiHold.setOnClickListener(this)
        uiCancelHold.setOnClickListener(this)
        uiAdvance.setOnClickListener(this)
        uiClose.setOnClickListener(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onClick(v: View) {
        if (v == uiChangeDays) {
            // The day and time buttons open the same detail dialog and differ only in the integer
            // passed.
            detailDialog = SubscriptionDetailDialogFragment.newInstance(subscriptionId, 1, null)
            detailDialog?.show(parentFragmentManager, null)
            // The detail dialog calls this after a change so this dialog closes.
            detailDialog?.callback = (Callable<Void?> {
                onInfoChanged()
                null
            })
        } else if (v == uiChangeTime) {
            detailDialog = SubscriptionDetailDialogFragment.newInstance(subscriptionId, 2, null)
            detailDialog?.show(parentFragmentManager, null)
            detailDialog?.callback = (Callable<Void?> {
                onInfoChanged()
                null
            })
        } else if (v == uiHold) {
            holdingDialog = SubscriptionHoldingDialogFragment.newInstance(subscriptionId)
            holdingDialog?.show(parentFragmentManager, null)
            holdingDialog?.resultCallback = (Callable<Void> {
                onInfoChanged()
                null
            })
        } else if (v == uiCancelHold) { // cancel hold
            // Any earlier confirm dialog is closed first so only one is open at a time.
            subscriptionId?.let { subscriptionId ->
                confirmDialog?.dismiss()

                confirmDialog = TwoButtonDialog(requireContext(), null, getString(R.string.subscription_ticket_setting_request_cancel_hold_message)
                    , getString(R.string.answer_yes), getString(R.string.answer_no), {
                        // Disabled once confirmed so a second tap cannot send another request.
                        uiCancelHold.isEnabled = false
                        val indicator = CommonIndicator.show(requireActivity(), false)
                        // The reply carries the subscription's updated SubscriptionData.
                        NexusAddress.getSubscriptionData(IdTicketOtherIdPacket(G.userId, G.ticket, subscriptionId)
                            , OnResultListener<CustomResponse<SubscriptionData>> { response ->
                                indicator.dismissAllowingStateLoss()

                                // The indicator is closed on every reply; error 0 means success,
                                // and failed calls go to the error listener, which also gets the
                                // indicator.
                                if (response.error == 0) {
                                    // fragment
                                    SubscriptionsFragment.getCurrentInstance().get()?.let { fragment ->
                                        // update data
                                        response.value?.let {
                                            // Pushes the fresh data into the list so it matches
                                            // the server.
                                            fragment.updateSubscription(it)
                                        }
                                    }

                                    onInfoChanged()
                                }
                            }, G.createErrorListener(activity, indicator))
                    }, {

                    })
                confirmDialog?.show()
            }
        } else if (v == uiAdvance) {
            subscriptionId?.let { subscriptionId ->
                // fragment
                SubscriptionsFragment.getCurrentInstance().get()?.let { fragment ->
                    // data
                    fragment.findSubscriptionById(subscriptionId)?.let { subscription ->
                        confirmDialog?.dismiss()

                        // message
                        var message = getString(R.string.subscription_ticket_setting_request_advance_message)
                        // Fills the "{s}" placeholder with the subscription amount as a whole
                        // percent from GlobalHelper.ratioToPercentInt.
                        message = message.replace("{s}", GlobalHelper.ratioToPercentInt(subscription.amount).toString(), false)

                        confirmDialog = TwoButtonDialog(requireContext(), null, message
                            , getString(R.string.answer_yes), getString(R.string.answer_no), {
                                uiAdvance.isEnabled = false
                                val indicator = CommonIndicator.show(requireActivity(), false)
                                // The reply carries both the updated subscription and the user
                                // profile.
                                NexusAddress.getSubscriptionProfile(IdTicketOtherIdPacket(G.userId, G.ticket, subscriptionId)
                                    , OnResultListener<SubscriptionUserProfileResponse> { response ->
                                        indicator.dismissAllowingStateLoss()

                                        if (response.error == 0) {
                                            // A successful reply is expected to include the
                                            // subscription; the !! throws if it does not.
                                            val updateSubscription = response.subscription!!
                                            fragment.updateSubscription(updateSubscription)
                                            // The global profile is replaced before
                                            // profileInfoEvent is sent, so listeners read the new
                                            // value.
                                            G.userProfile = response.profile

                                            // notify that profile updated
                                            Couple.getInstance().dispatch(CoupleEvents.profileInfoEvent, null)

                                            onInfoChanged()
                                        }
                                    }
                                    , G.createErrorListener(activity, indicator)
                                )
                            }, {

                            })
                        confirmDialog?.show()
                    }
                }
            }
        } else if (v == uiClose) {
            // A plain dismiss still runs onDismiss, which closes any child dialogs.
            dismiss()
        }
    }

    /**
     * Child dialogs are closed before the base class finishes dismissing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        detailDialog?.dismiss()
        holdingDialog?.dismiss()
        confirmDialog?.dismiss()

        super.onDismiss(dialog)
    }

    companion object {
        /**
         * A weak reference does not keep a destroyed dialog alive; get() returns null when no
         * instance exists.
         */
        private var instanceRef = WeakReference<SubscriptionSettingDialogFragment>(null)
        val instance get() = instanceRef

        /**
         * The id is stored under "subscriptionId", the key onViewCreated reads back.
         */
        fun newInstance(subscriptionId: String) = SubscriptionSettingDialogFragment().apply {
            val args = Bundle()
            args.putString("subscriptionId", subscriptionId)
            arguments = args
        }
    }
}
