/*
 * Lets the user pick a country and a bank from GlobalPayout.bankMap, enter an account holder name
 * and number, and save them as the bank payout method. onCreate fills the form from G.userProfile.
 * The country and bank pickers are dialog fragments whose dismissal feeds setCountry and setBank,
 * which keep the country and bank fields, the labels and the enabled state of the text inputs in
 * step. Save checks the input, calls NexusAddress.setBank and then, only if that succeeds,
 * updateProfileString; only after both succeed does it write into G.userProfile and broadcast a
 * profile edit event.
 */
package com.dramelor.ziktalk2.ui.payout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.BankData
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.data.SetBankPacket
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.enums.PayoutMethodKeywordType
import com.dramelor.ziktalk2.global.GlobalPayout
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import kotlinx.android.synthetic.main.activity_payout_bank_detail_info.*

class PayoutBankDetailInfoActivity : AppCompatActivity(), View.OnClickListener {

    // Selected key into GlobalPayout.bankMap and G.countryNames; changed only through setCountry.
    private var country = ""
    // Selected bank code; setBank stores null as an empty string.
    private var bank = ""
    // Read from the inputs on save and copied into the profile once both server calls succeed.
    private var accountHolderName = ""
    private var accountNumber = ""

    override fun onClick(v: View?) {

        if (v == uiCountry) {

            val bankMap: Map<String, Collection<BankData>> = GlobalPayout.bankMap
            if (bankMap.isEmpty()) return

            // The current country is passed in so the dialog can show it as the present choice.
            val f = PayoutMethodBankDetailCountryDialogFragment.newInstance(country)
            f.show(supportFragmentManager, "")
            // show() commits the fragment asynchronously, so pending transactions are run here to
            // create the dialog before f.dialog!! and the update calls below use it.
            supportFragmentManager.executePendingTransactions()
            // Keys are sorted in ascending string order, so keys "B" and "A" are listed as "A",
            // "B".
            val countryCodes = bankMap.keys.sortedWith(Comparator { a, b -> a.compareTo(b) })
            f.updateCountryCodes(ArrayList(countryCodes))
            // Setting this listener replaces the one DialogFragment installs on its dialog, so the
            // fragment's own onDismiss is called by hand first.
            f.dialog!!.setOnDismissListener { dialog ->
                f.onDismiss(dialog)
                val isCountrySelected = f.countrySelected
                val countryCode = f.countryCode
                // The country is changed only when the user actually picked one and it differs,
                // because setCountry also clears the bank and both text fields.
                val b = isCountrySelected && countryCode != country
                if (b) {
                    setCountry(countryCode)
                }
            }
        } else if (v == uiBank) {

            val bankMap: Map<String, Collection<BankData>> = GlobalPayout.bankMap
            if (bankMap.isEmpty()) return
            // Banks are listed per country, so a country must be chosen first.
            if (country.isEmpty()) {
                Toast.makeText(G.context, R.string.payout_method_detail_bank_info_country, Toast.LENGTH_SHORT).show()
                return
            }
            val bankCol = bankMap[country] ?: return
            if (bankCol.isEmpty()) return

            val f = PayoutMethodBankDetailBankDialogFragment.newInstance(bank)
            f.show(supportFragmentManager, "")
            supportFragmentManager.executePendingTransactions()
            // Sorted by localName; every BankData in the list must have a non-null localName or
            // the `!!` throws.
            val sortedBanks = bankCol.sortedWith(Comparator<BankData> { a: BankData, b: BankData -> a.localName!!.compareTo(b.localName!!) })
            f.showBanks(ArrayList(sortedBanks))
            f.dialog!!.setOnDismissListener {
                f.onDismiss(it)
                val isBankSelected = f.isBankSelected()
                val bankCode = f.selectedBankCode
                // Re-picking the current bank is ignored, so nothing changes on screen.
                val b = isBankSelected && bankCode != bank
                if (b) {
                    setBank(bankCode)
                }
            }
        } else if (v == uiSave) {

            accountHolderName = uiAccountHolderName.text.toString()
            if (accountHolderName.isEmpty()) {
                Toast.makeText(G.context, R.string.payout_method_detail_bank_info_account_holder_name_empty_alert, Toast.LENGTH_SHORT).show()
                return
            }
            accountNumber = uiAccountNumber.text.toString()
            if (accountNumber.isEmpty()) {
                Toast.makeText(G.context, R.string.payout_method_detail_bank_info_account_number_empty_alert, Toast.LENGTH_SHORT).show()
                return
            }
            // Digits only, optionally in hyphen-separated groups
            if (!accountNumber.matches("""^([0-9]+-)*[0-9]+$""".toRegex())) {
                Toast.makeText(G.context, R.string.payout_method_detail_bank_info_account_number_wrong_alert, Toast.LENGTH_SHORT).show()
                return
            }

            val userID = G.userId
            val cryptToken = G.ticket

            val packet = SetBankPacket(userID, cryptToken, bank, accountNumber, accountHolderName)
            val indicator = CommonIndicator.show(this@PayoutBankDetailInfoActivity, false)
            // Runs when setBank returns; on a server error it only closes the indicator and the
            // screen stays open.
            val setBankResultListener = fun (result: ResponseBase) {

                if (result.error != 0) indicator.dismiss()
                else {
                    // The second call records the bank keyword as the chosen payout method.
                    val methodPacket = IdTicketCustomPacket(userID, cryptToken, PayoutMethodKeywordType.BANK.value)
                    NexusAddress.updateProfileString(methodPacket, fun (methodResult: ResponseBase) {
                        indicator.dismiss()
                        if (methodResult.error == 0) {
                            val userData = G.userProfile
                            userData?.payoutMethod = PayoutMethodKeywordType.BANK.value
                            userData?.bank = bank
                            userData?.bankNumber = accountNumber
                            userData?.bankHolderName = accountHolderName
                            G.userProfile = userData

                            Couple.getInstance().dispatch(CoupleEvents.profileEditEvent, null)
                            Toast.makeText(G.context, R.string.update_success, Toast.LENGTH_SHORT).show()

                            // The activity may have closed while the requests ran, so finish() is
                            // called only if it is still alive.
                            if (!Utils.isDestroyedOrDetached(this)) {
                                finish()
                            }
                        }
                    }, G.createErrorListener(this, indicator))
                }
            }
            NexusAddress.setBank(packet, setBankResultListener, G.createErrorListener(this, indicator))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payout_bank_detail_info)

        // Without a profile the method returns before any click listener is registered, so none of
        // the three views responds.
        val userData = G.userProfile ?: return
        val applyBankCode: String? = userData.bank

        // The country comes from the saved bank code; setCountry clears the bank and both inputs,
        // so the bank and the text are restored only after it.
        setCountry(GlobalPayout.getBankKeyByCode(applyBankCode))
        setBank(applyBankCode)

        accountHolderName = userData.bankHolderName ?: ""
        if (accountHolderName.isNotEmpty()) {
            uiAccountHolderName.setText(accountHolderName)
            uiAccountHolderName.setSelection(uiAccountHolderName.text.length)
            // When both saved values exist, the account number field asks for focus last and keeps
            // it.
            uiAccountHolderName.requestFocus()
        }

        accountNumber = userData.bankNumber ?: ""
        if (accountNumber.isNotEmpty()) {
            uiAccountNumber.setText(accountNumber)
            uiAccountNumber.setSelection(uiAccountNumber.text.length)
            uiAccountNumber.requestFocus()
        }

        uiCountry.setOnClickListener(this)
        uiBank.setOnClickListener(this)
        uiSave.setOnClickListener(this)
    }

    private fun setCountry(countryCode1: String) {

        // Returning on an unchanged country keeps the chosen bank and typed text.
        if (countryCode1 == country) return

        country = countryCode1
        val countryString: String? = G.countryNames.get(country)
        // Falls back to the prompt string when the key has no display name.
        uiCountry.text = if (countryString != null) countryString else getString(R.string.payout_method_detail_bank_info_country)
        setBank(null)
        uiAccountHolderName.setText("")
        uiAccountNumber.setText("")
    }

    private fun setBank(bankCode1: String?) {
        bank = bankCode1 ?: ""
        val localName = GlobalPayout.getLocalBankName(country, bank)
        uiBank.text = if (localName.isNotEmpty()) localName else getString(R.string.payout_method_detail_bank_info_bank)
        // Both inputs stay disabled until a bank is chosen.
        uiAccountHolderName.isEnabled = bank.isNotEmpty()
        uiAccountNumber.isEnabled = bank.isNotEmpty()
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, PayoutBankDetailInfoActivity::class.java)
        }
    }
}
