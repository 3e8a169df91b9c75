/*
 * Shows the user's chosen payout method and its account detail, and lets the user change the
 * method or open a screen to edit the detail. onViewCreated hides the main content and fetches the
 * bank list into GlobalPayout. Only when that fetch returns does it copy the cached G.userProfile
 * fields into this fragment's strings and render them through showPayoutMethod. Changing the
 * method goes through a selection dialog and a profile update request. A successful update patches
 * G.userProfile and dispatches profileEditEvent, which the listener registered here answers by
 * reloading and re-rendering.
 */
package com.dramelor.ziktalk2.ui.payout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.data.IdTicketPacket
import com.dramelor.ziktalk2.data.response.BanksResponse
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.enums.PayoutCryptoCurrencyType
import com.dramelor.ziktalk2.enums.PayoutMethodKeywordType
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalPayout
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import java.lang.ref.WeakReference

class PayoutInfoFragment : Fragment(), View.OnClickListener {
    /**
     * Handler for profileEditEvent. It is non-null only between onViewCreated and onDestroyView,
     * and the null check in onViewCreated keeps it from being registered twice.
     */
    private var coupleListener: Couple.Listener? = null

    /**
     * Keyword of the current method, compared against the PayoutMethodKeywordType values. Empty or
     * unmatched values render as no method, and tapping the detail row then does nothing.
     */
    private var payoutMethod = ""
    /**
     * Per-method details copied from G.userProfile by loadUserPayoutInfo. Missing profile fields
     * become empty strings, never null.
     */
    private var paypalAccount = ""
    private var bitcoinWallet = ""
    private var ethereumWallet = ""
    private var eosAccount = ""
    /**
     * The three bank fields are combined into one multi-line detail in showPayoutMethod, with the
     * code resolved to a display name through GlobalPayout.
     */
    private var bankCode = ""
    private var bankHolderName = ""
    private var bankNumber = ""

    /**
     * Stores the method, then fills the method label, the detail title and the detail value from
     * the matching cached field and shows the detail row. It must run while the view exists,
     * because every branch uses requireView.
     */
    private fun showPayoutMethod(method: String) {
        payoutMethod = method
        when {
            payoutMethod == PayoutMethodKeywordType.PAYPAL.value -> {
                requireView().findViewById<TextView>(R.id.uiPayoutMethodValue).text = getString(R.string.payout_method_value_paypal)
                requireView().findViewById<TextView>(R.id.uiPayoutMethodDetailTitle).text = getString(R.string.payout_method_detail_title_paypal)
                requireView().findViewById<TextView>(R.id.uiPayoutMethodDetailValue).text = if (paypalAccount.isNotEmpty()) paypalAccount else ""
                requireView().findViewById<LinearLayout>(R.id.uiHolderPayoutMethodDetail).visibility = View.VISIBLE
            }
            payoutMethod == PayoutMethodKeywordType.BITCOIN.value -> {
                requireView().findViewById<TextView>(R.id.uiPayoutMethodValue).text = getString(R.string.payout_method_value_bitcoin)
                requireView().findViewById<TextView>(R.id.uiPayoutMethodDetailTitle).text = getString(R.string.payout_method_detail_title_cryptocurrency_wallet)
                requireView().findViewById<TextView>(R.id.uiPayoutMethodDetailValue).text = if (bitcoinWallet.isNotEmpty()) bitcoinWallet else ""
                requireView().findViewById<LinearLayout>(R.id.uiHolderPayoutMethodDetail).visibility = View.VISIBLE
            }
            payoutMethod == PayoutMethodKeywordType.ETHEREUM.value -> {
                requireView().findViewById<TextView>(R.id.uiPayoutMethodValue).text = getString(R.string.payout_method_value_ethereum)
                requireView().findViewById<TextView>(R.id.uiPayoutMethodDetailTitle).text = getString(R.string.payout_method_detail_title_cryptocurrency_wallet)
                requireView().findViewById<TextView>(R.id.uiPayoutMethodDetailValue).text = if (ethereumWallet.isNotEmpty()) ethereumWallet else ""
                requireView().findViewById<LinearLayout>(R.id.uiHolderPayoutMethodDetail).visibility = View.VISIBLE
            }
            payoutMethod == PayoutMethodKeywordType.EOS.value -> {
                requireView().findViewById<TextView>(R.id.uiPayoutMethodValue).text = getString(R.string.payout_method_value_eos)
                requireView().findViewById<TextView>(R.id.uiPayoutMethodDetailTitle).text = getString(R.string.payout_method_detail_title_cryptocurrency_wallet)
                requireView().findViewById<TextView>(R.id.uiPayoutMethodDetailValue).text = if (eosAccount.isNotEmpty()) eosAccount else ""
                requireView().findViewById<LinearLayout>(R.id.uiHolderPayoutMethodDetail).visibility = View.VISIBLE
            }
            payoutMethod == PayoutMethodKeywordType.BANK.value -> {
                requireView().findViewById<TextView>(R.id.uiPayoutMethodValue).text = getString(R.string.payout_method_value_bank)
                requireView().findViewById<TextView>(R.id.uiPayoutMethodDetailTitle).text = getString(R.string.payout_method_detail_title_bank)

                // Builds up to three lines: bank name, holder name and account number, each added
                // only if non-empty. Example: name "B", holder "H" and an empty number give
                // "B\nH". If bankCode is empty or no local name is found, the result is empty even
                // when holder and number are set.
                val ts = run {
                    var str = ""
                    if (bankCode.isNotEmpty()) {
                        val key = GlobalPayout.getBankKeyByCode(bankCode)
                        str = GlobalPayout.getLocalBankName(key, bankCode)
                        if (str.isNotEmpty()) {
                            if (bankHolderName.isNotEmpty()) str = "$str\n$bankHolderName"
                            if (bankNumber.isNotEmpty()) str = "$str\n$bankNumber"
                        }
                    }
                    str
                }

                requireView().findViewById<TextView>(R.id.uiPayoutMethodDetailValue).text = ts
                requireView().findViewById<LinearLayout>(R.id.uiHolderPayoutMethodDetail).visibility = View.VISIBLE
            }
            else -> {
                // Any other value, including empty, clears the method label and hides the detail
                // row. The detail title and value keep their previous text but are not visible.
                requireView().findViewById<TextView>(R.id.uiPayoutMethodValue).text = ""
                requireView().findViewById<LinearLayout>(R.id.uiHolderPayoutMethodDetail).visibility = View.GONE
            }
        }
    }

    /**
     * Refreshes the cached fields from the in-memory profile and re-renders. A null profile clears
     * every field and falls into the no-method branch. It runs after the bank fetch returns and on
     * each profileEditEvent.
     */
    private fun loadUserPayoutInfo() {

        val data = G.userProfile
        payoutMethod = data?.payoutMethod ?: ""
        paypalAccount = data?.paypal ?: ""
        bitcoinWallet = data?.bitcoin ?: ""
        ethereumWallet = data?.eth ?: ""
        eosAccount = data?.eos ?: ""
        bankCode = data?.bank ?: ""
        bankHolderName = data?.bankHolderName ?: ""
        bankNumber = data?.bankNumber ?: ""

        showPayoutMethod(payoutMethod)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Held weakly in the companion, so this static slot does not keep a destroyed fragment
        // alive. It is cleared in onDestroy.
        currentInstance = WeakReference(this)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_payout_info, container, false)

    override fun onDestroy() {
        super.onDestroy()
        currentInstance.clear()
    }

    override fun onDestroyView() {
        // Unregisters before super so the listener cannot run loadUserPayoutInfo, whose
        // requireView would throw, while the view is being torn down. Resetting to null lets the
        // next onViewCreated register a fresh listener.
        coupleListener?.let {
            Couple.getInstance().removeListener(CoupleEvents.profileEditEvent, it)
            coupleListener = null
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (coupleListener == null) {
            coupleListener = Couple.Listener{
                loadUserPayoutInfo()
            }
            Couple.getInstance().addListener(CoupleEvents.profileEditEvent, coupleListener!!, true)
        }

        // The content stays hidden until the bank fetch has returned, so the payout detail is
        // never shown before that point.
        requireView().findViewById<LinearLayout>(R.id.uiHolderMain).visibility = View.GONE

        // Substitutes the integer from ratioToPercentInt(20.0) for {s} in the guide string.
        // makeImageSpannable then puts the gem drawable at {gem}, sized from font_size_15dp with a
        // 0.75 factor.
        requireView().findViewById<TextView>(R.id.uiRequestPayoutGuide).text = GlobalHelper.makeImageSpannable(getString(R.string.request_payout_desc2).replace("{s}", GlobalHelper.ratioToPercentInt(20.0).toString()), "{gem}", R.drawable.gem_17dp,
                resources.getDimensionPixelSize(R.dimen.font_size_15dp), 0.75f)

        // Blocking indicator. It is dismissed either by the result callback or by the error
        // listener it is handed to.
        val cmDialog = CommonIndicator.show(requireActivity(), false)
        NexusAddress.fetchBanks(IdTicketPacket(G.userId, G.ticket), object: OnResultListener<BanksResponse> {
            override fun onResult(result: BanksResponse) {
                cmDialog.dismissAllowingStateLoss()

                // Only a zero error code replaces the cached bank map. On failure the previous map
                // is kept, and the screen is still rendered below.
                if (result.error == 0) {
                    with(GlobalPayout) {
                        if (bankMap.isNotEmpty()) bankMap.clear()
                        bankMap = result.banks
                    }
                }
                // The response can arrive after the fragment is gone, and without this check
                // requireView would throw.
                if (!Utils.isDestroyedOrDetached(this@PayoutInfoFragment)) {
                    loadUserPayoutInfo()
                    requireView().findViewById<LinearLayout>(R.id.uiHolderMain).visibility = View.VISIBLE
                }
            }
        }, G.createErrorListener(activity, cmDialog))

        requireView().findViewById<LinearLayout>(R.id.uiHolderPayoutMethod).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.uiHolderPayoutMethodDetail).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view == requireView().findViewById<LinearLayout>(R.id.uiHolderPayoutMethod)) {
            with(PayoutMethodSelectionDialogFragment.newInstance(payoutMethod)) {
                show(this@PayoutInfoFragment.parentFragmentManager, "")
                // show only schedules the fragment transaction. Executing it now creates the
                // dialog, so dialog!! below does not fail.
                this@PayoutInfoFragment.parentFragmentManager.executePendingTransactions()

                // Setting this listener replaces the DialogFragment's own, so onDismiss is called
                // first to keep its normal dismiss handling.
                dialog!!.setOnDismissListener { dialogInterface ->
                    onDismiss(dialogInterface)

                    // Sends an update only when a method was actually picked and differs from the
                    // current one. Dismissing without a pick, or picking the same method, makes no
                    // request.
                    if (this.methodSelected && this.selectedMethodType != this@PayoutInfoFragment.payoutMethod) {
                        val cmDialog = CommonIndicator.show(this@PayoutInfoFragment.requireActivity(), false)
                        NexusAddress.updateProfileString(IdTicketCustomPacket(G.userId, G.ticket, this.selectedMethodType),
                            object: OnResultListener<ResponseBase> {
                                override fun onResult(result: ResponseBase) {
                                    cmDialog.dismissAllowingStateLoss()
                                    if (result.error == 0) {
                                        // Update memory cached data also
                                        G.userProfile = G.userProfile?.apply {
                                            payoutMethod = this@with.selectedMethodType
                                        }
                                        // The dispatch reaches this fragment's own listener, which
                                        // reloads from the patched profile and shows the new
                                        // method. If G.userProfile was null, the dispatch still
                                        // happens and the screen shows no method.
                                        Couple.getInstance().dispatch(CoupleEvents.profileEditEvent, null)
                                    }
                                }
                            }, G.createErrorListener(this@PayoutInfoFragment.activity, cmDialog))
                    }
                }
            }
        } else if (view == requireView().findViewById<LinearLayout>(R.id.uiHolderPayoutMethodDetail)) {
            // Each method opens its own editing screen, and the three crypto methods share one
            // activity that is told which currency to edit. An unmatched method returns without
            // starting anything.
            val intent = when (payoutMethod) {
                PayoutMethodKeywordType.PAYPAL.value -> PayoutPayPalDetailInfoActivity.createIntent(context)
                PayoutMethodKeywordType.BITCOIN.value -> PayoutCryptocurrencyDetailInfoActivity.createIntent(requireContext(), PayoutCryptoCurrencyType.BITCOIN.value)
                PayoutMethodKeywordType.ETHEREUM.value -> PayoutCryptocurrencyDetailInfoActivity.createIntent(requireContext(), PayoutCryptoCurrencyType.ETHEREUM.value)
                PayoutMethodKeywordType.EOS.value -> PayoutCryptocurrencyDetailInfoActivity.createIntent(requireContext(), PayoutCryptoCurrencyType.EOS.value)
                PayoutMethodKeywordType.BANK.value -> PayoutBankDetailInfoActivity.createIntent(requireContext())
                else -> return
            }
            startActivity(intent)
        }
    }

    companion object {
        private var currentInstance = WeakReference<PayoutInfoFragment>(null)

        fun newInstance() = PayoutInfoFragment()
    }
}
