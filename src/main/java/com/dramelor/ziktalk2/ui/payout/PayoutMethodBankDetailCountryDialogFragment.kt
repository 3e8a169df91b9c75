/*
 * A dialog that lists country codes in a RecyclerView and records the one the user taps.
 * newInstance stores a starting code in the arguments, and onViewCreated copies it into
 * countryCode and wires up the list. The caller then passes the codes to updateCountryCodes, which
 * must come after the view exists because it reaches uiList through the fragment's view. A tap
 * writes that row's code into countryCode, sets countrySelected and dismisses the dialog, so the
 * caller reads both fields after dismissal; countrySelected still false means the dialog closed
 * without a choice.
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
import com.dramelor.ziktalk2.ui.common.CommonCountryItemView
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import kotlinx.android.synthetic.main.payout_method_bank_detail_country_dialog.*

class PayoutMethodBankDetailCountryDialogFragment : DialogFragment() {
    // Starts as the code passed to newInstance and is overwritten by a tap; while it is empty,
    // updateCountryCodes does not scroll.
    var countryCode = ""
    var countrySelected = false

    private lateinit var mLayoutManager: ExtraLinearLayoutManager

    private val adapter = PayoutMethodBankDetailCountryDialogAdapter()

    companion object {
        fun newInstance(countryCode: String): PayoutMethodBankDetailCountryDialogFragment {
            val fragment = PayoutMethodBankDetailCountryDialogFragment()

            val args = Bundle()
            args.putString("countryCode", countryCode)
            fragment.arguments = args

            return fragment
        }
    }

    // A null root is used because the dialog window becomes the parent, so the layout's own root
    // params are not applied here.
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.payout_method_bank_detail_country_dialog, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(view) {
        val args = arguments
        countryCode = args?.getString("countryCode") ?: ""

        uiList.adapter = adapter
        uiList.setHasFixedSize(true)

        mLayoutManager = ExtraLinearLayoutManager(requireActivity())
        mLayoutManager.withExtraLayoutSpace(Utils.dpToPx(360))
        uiList.layoutManager = mLayoutManager
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // requestFeature has to run before the window gets its content, which DialogFragment sets
        // only after this method returns.
        val window = dialog.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    // Replaces the whole list and redraws every row, then scrolls to the current code's row; for
    // example, with the list ["AA", "BB", "CC"] and code "CC", it scrolls to index 2.
    fun updateCountryCodes(countryCodes: ArrayList<String>) = with(view) {
        adapter.mDatas = countryCodes
        adapter.notifyDataSetChanged()

        if (countryCode.isNotEmpty()) {
            uiList.scrollToPosition(adapter.mDatas.indexOf(countryCode))
        }
    }

    inner class PayoutMethodBankDetailCountryDialogViewHolder(
        private val containerView: View
    ) : RecyclerView.ViewHolder(containerView)

    inner class PayoutMethodBankDetailCountryDialogAdapter :
        RecyclerView.Adapter<PayoutMethodBankDetailCountryDialogViewHolder>() {
        var mDatas = ArrayList<String>()

        private var scrollListener: EndlessScrollListener? = null

        override fun getItemCount(): Int {
            return mDatas.size
        }

        override fun onBindViewHolder(holder: PayoutMethodBankDetailCountryDialogViewHolder, i: Int) {
            if (i < itemCount) {
                val uiItem = holder.itemView as CommonCountryItemView
                uiItem.bindCountry(mDatas[i])
            }

            if (i == itemCount - 5) {
                scrollListener?.onScroll(i)
            }
        }

        /**
         * Rows are built in code rather than inflated, which is why onBindViewHolder can cast
         * itemView to CommonCountryItemView; the click reads the code that the row was last bound
         * with.
         */
        override fun onCreateViewHolder(parent: ViewGroup, i: Int): PayoutMethodBankDetailCountryDialogViewHolder {
            val uiItem = CommonCountryItemView(context!!)
            uiItem.setOnClickListener {
                this@PayoutMethodBankDetailCountryDialogFragment.countryCode = uiItem.mCountryCode
                this@PayoutMethodBankDetailCountryDialogFragment.countrySelected = true
                this@PayoutMethodBankDetailCountryDialogFragment.requireDialog().dismiss()
            }
            return PayoutMethodBankDetailCountryDialogViewHolder(uiItem)
        }
    }
}
