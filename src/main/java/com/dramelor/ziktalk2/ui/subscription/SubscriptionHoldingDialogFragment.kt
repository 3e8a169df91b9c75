/*
 * Lets the user choose a hold length of 7, 15 or 30 days for one subscription and sends that
 * choice to the server. newInstance stores the subscription id in the arguments, and onViewCreated
 * reads it back. onViewCreated also shows the remaining holds from the live SubscriptionsFragment
 * and fills the picker. On OK, the picker index maps back to a day count, a blocking indicator
 * appears and NexusAddress.updateSubscriptionCount is called. On error code 0 the returned data
 * goes to SubscriptionsFragment and resultCallback runs.
 */
package com.dramelor.ziktalk2.ui.subscription

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.IdTicketOtherIdCustomPacket
import com.dramelor.ziktalk2.data.SubscriptionData
import com.dramelor.ziktalk2.data.response.custom.CustomResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.reusable.NumberPicker2
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.Callable

class SubscriptionHoldingDialogFragment : DialogFragment(),  View.OnClickListener {
    companion object {
        /**
         * Held weakly, so this static field does not keep a destroyed fragment from being
         * collected; it is set in onCreate and cleared in onDestroy.
         */
        private var currentInstance = WeakReference<SubscriptionHoldingDialogFragment?>(null)
        /**
         * The id travels in the arguments bundle under "subscriptionId", so it survives the
         * framework recreating the fragment; onViewCreated reads it back under the same key.
         */
        fun newInstance(
            subscriptionId: String?
        ): SubscriptionHoldingDialogFragment {
            val fragment =
                SubscriptionHoldingDialogFragment()
            val args = Bundle()
            args.putString("subscriptionId", subscriptionId)
            fragment.arguments = args
            return fragment
        }
    }

    private var subscriptionId: String? = null
    /**
     * Number of picker entries, taken from dayLabels in onViewCreated (three labels, so 3).
     */
    private var dayOptionCount = 0
    /**
     * Invoked only after the server answers with error code 0.
     */
    var resultCallback: Callable<Void>? = null
    /**
     * Label order must match the index-to-days mapping in onClick: index 0 is 7, 1 is 15 and 2 is
     * 30.
     */
    private val dayLabels = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentInstance = WeakReference(this)

    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_subscription_holding_dialog, null)
    }

    override fun onDestroy() {
        super.onDestroy()

        currentInstance.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = arguments
        subscriptionId = args?.getString("subscriptionId")
        dialog!!.setCanceledOnTouchOutside(true)

        // If SubscriptionsFragment no longer exists or does not know this id, the guide keeps the
        // text from the layout.
        val subscriptionTicketsFragment = SubscriptionsFragment.getCurrentInstance().get()
        if (subscriptionTicketsFragment != null) {
            val subscription = subscriptionTicketsFragment.findSubscriptionById(subscriptionId!!)
            if (subscription != null) {
                val uiRemainingHoldsGuide = requireView().findViewById<TextView>(R.id.uiRemainingHoldsGuide)
                val text = getString(R.string.subscription_holding_guide_Text2)
                // Worked example: maxHolds 3 and cumulativeHolds 1 put "2" in place of "{s}".
                uiRemainingHoldsGuide.text = text.replace("{s}", (subscription.maxHolds - subscription.cumulativeHolds).toString())
            }
        }

        dayLabels.add(getString(R.string.subscription_holding_days).replace("{s}", 7.toString()))
        dayLabels.add(getString(R.string.subscription_holding_days).replace("{s}", 15.toString()))
        dayLabels.add(getString(R.string.subscription_holding_days).replace("{s}", 30.toString()))



        val dayArray = dayLabels.toTypedArray()
        dayOptionCount = dayArray.size
        val uiDaysPicker = requireView().findViewById<NumberPicker2>(R.id.uiDaysPicker)
        uiDaysPicker.minValue = 0
        // With three labels the range is 0..2, one index per label.
        uiDaysPicker.maxValue = dayOptionCount -1
        uiDaysPicker.displayedValues = dayArray
        uiDaysPicker.value = 0

        requireView().findViewById<Button>(R.id.uiCancel).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.uiOk).setOnClickListener(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window

        // requestFeature has to run before the dialog's content is set, which is why it runs here
        // on the freshly created dialog.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }


    override fun onClick(view: View?) {
        // Both buttons share this listener, so the clicked view is matched by looking each button
        // up again.
        if (view == requireView().findViewById<Button>(R.id.uiCancel)) {
            dismiss()
        } else if (view == requireView().findViewById<Button>(R.id.uiOk)) {
            dismiss()
            val days = requireView().findViewById<NumberPicker2>(R.id.uiDaysPicker)
            // Converts the picker index back to days; for example, index 1 sends 15, and any
            // unexpected index falls back to 7.
            val daysValue = when(days.value) {
                0 -> 7
                1 -> 15
                2 -> 30
                else -> 7
            }

            // The indicator is dismissed in onResult, or handed to the error listener so that path
            // can close it.
            val indicator = CommonIndicator.show(requireActivity(), false)
            NexusAddress.updateSubscriptionCount(
                IdTicketOtherIdCustomPacket(
                    G.userId,
                    G.ticket,
                    subscriptionId!!,
                    daysValue
                ),
                object : OnResultListener<CustomResponse<SubscriptionData?>?> {
                    override fun onResult(result: CustomResponse<SubscriptionData?>?) {
                        // The state-loss variant is used because the network result can arrive
                        // after the activity has saved its state.
                        indicator.dismissAllowingStateLoss()
                        val error = result!!.error

                        // Only code 0 counts as success; any other code leaves the list and the
                        // callback untouched.
                        if (error == 0) {
                            // Looked up again at result time because the list fragment may have
                            // been destroyed while the request was in flight.
                            val subscriptionTicketsFragment = SubscriptionsFragment.getCurrentInstance().get()
                            val data = result.value

                            if (data != null && subscriptionTicketsFragment != null) {
                                subscriptionTicketsFragment.updateSubscription(data)
                            }

                            if (resultCallback != null) {
                                resultCallback!!.call()
                            }
                        } else if (error == 1) {
                        }
                    }
                },
                G.createErrorListener(activity, indicator)
            )
        }
    }
}
