/*
 * A dialog that lists banks in a RecyclerView and records which one the user taps. The
 * pre-selected code comes from the "bankCode" argument set by newInstance and is read in
 * onViewCreated. showBanks fills the list and scrolls to that bank, so it must be called after
 * onViewCreated, since it also uses requireView. A tap stores the row's code, sets the selected
 * flag and dismisses the dialog, after which callers can read isBankSelected and selectedBankCode.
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
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.BankData
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager

class PayoutMethodBankDetailBankDialogFragment: DialogFragment() {
    private lateinit var layoutManager: ExtraLinearLayoutManager
    private var adapter = PayoutMethodBankDetailBankDialogAdapter()

    private var bankSelected = false
    /**
     * Starts empty, is set from the argument in onViewCreated, then is overwritten by a tap. An
     * empty value skips the scroll in showBanks.
     */
    var selectedBankCode = ""

    inner class PayoutMethodBankDetailBankDialogViewHolder(private val containerView: View): RecyclerView.ViewHolder(containerView)

    inner class PayoutMethodBankDetailBankDialogAdapter: RecyclerView.Adapter<PayoutMethodBankDetailBankDialogViewHolder>() {
        private var scrollListener: EndlessScrollListener? = null
        private var banks = ArrayList<BankData>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayoutMethodBankDetailBankDialogViewHolder {
            // Each row's click handler reads the data bound to that row at tap time, so a recycled
            // view reports its current bank. A bank with a null code would throw here.
            val item = PayoutMethodBankDetailBankItemView(context!!).apply {
                setOnClickListener {
                    selectedBankCode = this.mData.code!!
                    bankSelected = true
                    this@PayoutMethodBankDetailBankDialogFragment.requireDialog().dismiss()
                }
            }

            return PayoutMethodBankDetailBankDialogViewHolder(item)
        }

        /**
         * Keeps the caller's list by reference without copying; showBanks follows it with
         * notifyDataSetChanged.
         */
        fun setBanks(value: ArrayList<BankData>) { banks = value }
        override fun getItemCount() = banks.size
        fun getBanks() = banks
        override fun onBindViewHolder(holder: PayoutMethodBankDetailBankDialogViewHolder, position: Int) {
            if (position < itemCount) {
                (holder.itemView as PayoutMethodBankDetailBankItemView).bindData(banks[position])
            }

            // Notify the listener shortly before the end of the list is reached
            if (position == itemCount - 5) scrollListener?.onScroll(position)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's layout params are not resolved against a
        // container. The lint warning for that is suppressed above.
        val v = inflater.inflate(R.layout.payout_method_bank_detail_bank_dialog, null)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        selectedBankCode = arguments?.getString("bankCode") ?: ""

        requireView().findViewById<RecyclerView>(R.id.uiList).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.uiList).setHasFixedSize(true)
        // Configured with 360 dp of extra layout space, converted to pixels by Utils.dpToPx.
        layoutManager = ExtraLinearLayoutManager(requireActivity()).apply {
            withExtraLayoutSpace(Utils.dpToPx(360))
        }
        requireView().findViewById<RecyclerView>(R.id.uiList).layoutManager = layoutManager
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Removing the title must be requested before the dialog's content is set, which is
            // why it is done here on the freshly created dialog.
            window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    fun isBankSelected() = bankSelected

    /**
     * Lets a caller reset the flag, for example before showing the dialog again.
     */
    fun setBankSelected(value: Boolean) { bankSelected = value }
    fun showBanks(countryCodes: ArrayList<BankData>) {
        (adapter).setBanks(countryCodes)
        (adapter).notifyDataSetChanged()

        // Scrolls to the first bank whose code matches. With no match, no scroll is made.
        if (selectedBankCode.isNotEmpty()) {
            val categories = (adapter).getBanks()
            for (c in categories.indices) {
                if (categories[c].code == selectedBankCode) {
                    requireView().findViewById<RecyclerView>(R.id.uiList).scrollToPosition(c)
                    break
                }
            }
        }
    }
    companion object {
        /**
         * The argument key must match the one read in onViewCreated, or the pre-selection is lost.
         */
        fun newInstance(bankCode: String): PayoutMethodBankDetailBankDialogFragment {
            return PayoutMethodBankDetailBankDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("bankCode", bankCode)
                }
            }
        }
    }
}
