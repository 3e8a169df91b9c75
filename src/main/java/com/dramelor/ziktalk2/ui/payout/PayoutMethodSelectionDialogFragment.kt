/*
 * A dialog that offers five payout methods and reports which one the user picked. newInstance puts
 * a starting method type in the arguments, and onViewCreated loads it into selectedMethodType, so
 * until a tap that field holds the caller's value. Each method row sends its click to onClick,
 * which maps the row to a PayoutMethodKeywordType value, sets methodSelected and dismisses the
 * dialog. Both fields are read-only from outside, so the caller reads them after dismissal.
 */
package com.dramelor.ziktalk2.ui.payout

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.enums.PayoutMethodKeywordType
import kotlinx.android.synthetic.main.payout_method_selection_dialog.*

class PayoutMethodSelectionDialogFragment : DialogFragment(), View.OnClickListener {
    var methodSelected = false
        private set
    var selectedMethodType = ""
        private set

    companion object {
        fun newInstance(initialMethodType: String): PayoutMethodSelectionDialogFragment {
            val fragment = PayoutMethodSelectionDialogFragment()

            val args = Bundle()
            args.putString("initialMethodType", initialMethodType)
            fragment.arguments = args

            return fragment
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.payout_method_selection_dialog, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(view) {
        // Throws if the fragment was created without newInstance, because no arguments bundle
        // exists then.
        val args = arguments!!
        selectedMethodType = args.getString("initialMethodType") ?: ""

        uiMethodItemPayPal.setOnClickListener(this@PayoutMethodSelectionDialogFragment)
        uiMethodItemBitcoin.setOnClickListener(this@PayoutMethodSelectionDialogFragment)
        uiMethodItemEthereum.setOnClickListener(this@PayoutMethodSelectionDialogFragment)
        uiMethodItemEOS.setOnClickListener(this@PayoutMethodSelectionDialogFragment)
        uiMethodItemBank.setOnClickListener(this@PayoutMethodSelectionDialogFragment)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        val window = dialog.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    // this.view is the fragment's root and lets the synthetic row references resolve; the clicked
    // view is compared against each row in turn.
    override fun onClick(view: View?): Unit = with(this.view) {
        // A click from any other view returns before methodSelected changes, so the dialog stays
        // open.
        when (view) {
            uiMethodItemPayPal -> selectedMethodType = PayoutMethodKeywordType.PAYPAL.value
            uiMethodItemBitcoin -> selectedMethodType = PayoutMethodKeywordType.BITCOIN.value
            uiMethodItemEthereum -> selectedMethodType = PayoutMethodKeywordType.ETHEREUM.value
            uiMethodItemEOS -> selectedMethodType = PayoutMethodKeywordType.EOS.value
            uiMethodItemBank -> selectedMethodType = PayoutMethodKeywordType.BANK.value
            else -> return
        }

        methodSelected = true
        // The dialog itself is dismissed, so the dismiss listener the caller set on it runs;
        // DialogFragment.dismiss() clears that listener first.
        requireDialog().dismiss()
    }
}
