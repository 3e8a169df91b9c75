/*
 * Edits the wallet address for one cryptocurrency, whose kind arrives as the "cryptocurrencyKind"
 * intent extra set by createIntent. onCreate prefills the input from the matching G.userProfile
 * field. Save sends the address with Nexus.setCryptocurrencyAddress and, only if that succeeds,
 * sets the payout method keyword with NexusAddress.updateProfileString; after both succeed it
 * updates the local profile, broadcasts a profile edit event and closes the screen.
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
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.enums.PayoutCryptoCurrencyType
import com.dramelor.ziktalk2.enums.PayoutMethodKeywordType
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import kotlinx.android.synthetic.main.activity_payout_cryptocurrency_detail_info.*

class PayoutCryptocurrencyDetailInfoActivity : AppCompatActivity(), View.OnClickListener {

    // Stays NONE when the intent carries no kind, in which case save does nothing.
    private var cryptoKind = PayoutCryptoCurrencyType.NONE.value

    override fun onClick(v: View?) {

        if (v == uiSave) {
            if (cryptoKind == PayoutCryptoCurrencyType.NONE.value) return

            val walletAddress = uiWalletAccount.text.toString()
            if (walletAddress.isEmpty()) {
                // An empty address stops the save before any request is sent.
                Toast.makeText(G.context, R.string.error_invalid_name, Toast.LENGTH_SHORT).show()
                return
            }

            val userID = G.userId
            val cryptToken = G.ticket

            val indicator: CommonIndicator = CommonIndicator.show(this, false)
            val setCryptocurrencyAddressListener = fun (result: ResponseBase) {
                // A failed address update only closes the indicator, and the method keyword is not
                // sent.
                if (result.error != 0) indicator.dismiss()
                else {
                    val methodPacket = IdTicketCustomPacket(userID, cryptToken, getPayoutMethodKeyword(cryptoKind))
                    NexusAddress.updateProfileString(methodPacket, fun (methodResult: ResponseBase) {
                        indicator.dismiss()
                        if (methodResult.error == 0) {
                            val userData = G.userProfile
                            userData?.payoutMethod = getPayoutMethodKeyword(cryptoKind)
                            // Only the profile field for the current kind is replaced; NONE never
                            // gets this far.
                            when (cryptoKind) {
                                PayoutCryptoCurrencyType.BITCOIN.value -> userData?.bitcoin = walletAddress
                                PayoutCryptoCurrencyType.ETHEREUM.value -> userData?.eth = walletAddress
                                PayoutCryptoCurrencyType.EOS.value -> userData?.eos = walletAddress
                            }
                            G.userProfile = userData
                            Couple.getInstance().dispatch(CoupleEvents.profileEditEvent, null)
                            Toast.makeText(G.context, R.string.update_success, Toast.LENGTH_SHORT).show()
                            if (!Utils.isDestroyedOrDetached(this)) {
                                finish()
                            }
                        }
                    }, G.createErrorListener(this, indicator))
                }
            }
            // The kind selects the currency on the server side, while the packet's string carries
            // the address.
            Nexus.setCryptocurrencyAddress(cryptoKind,
                IdTicketCustomPacket(userID, cryptToken, walletAddress),
                setCryptocurrencyAddressListener,
                G.createErrorListener(this, indicator))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payout_cryptocurrency_detail_info)

        // The extra key must match the one written in createIntent.
        cryptoKind = intent.getIntExtra("cryptocurrencyKind", PayoutCryptoCurrencyType.NONE.value)
        // Unknown kinds and missing profiles give null, shown as an empty field.
        uiWalletAccount.setText(getWalletAddress(cryptoKind) ?: "")
        uiWalletAccount.setSelection(uiWalletAccount.text.length)
        // The cursor goes to the end of any prefilled address.
        uiWalletAccount.requestFocus()

        uiSave.setOnClickListener(this)
    }

    // Maps a currency kind to its address in G.userProfile, or null when the kind is not BITCOIN,
    // ETHEREUM or EOS.
    private fun getWalletAddress(cryptocurrencyType: Int): String? {

        return if (cryptocurrencyType == PayoutCryptoCurrencyType.BITCOIN.value) {
            val userData  = G.userProfile
            userData?.bitcoin
        } else if (cryptocurrencyType == PayoutCryptoCurrencyType.ETHEREUM.value) {
            val userData  = G.userProfile
            userData?.eth
        } else if (cryptocurrencyType == PayoutCryptoCurrencyType.EOS.value) {
            val userData  = G.userProfile
            userData?.eos
        } else null
    }

    // Maps a currency kind to its payout method keyword, giving an empty string for any other
    // kind.
    private fun getPayoutMethodKeyword(cryptoKind: Int) : String {
        return if (cryptoKind == PayoutCryptoCurrencyType.BITCOIN.value) PayoutMethodKeywordType.BITCOIN.value
        else if (cryptoKind == PayoutCryptoCurrencyType.ETHEREUM.value) PayoutMethodKeywordType.ETHEREUM.value
        else if (cryptoKind == PayoutCryptoCurrencyType.EOS.value) PayoutMethodKeywordType.EOS.value
        else ""
    }

    companion object {

        /**
         * The given type becomes the kind that onCreate reads back.
         */
        fun createIntent(context: Context, cryptocurrencyType: Int): Intent {
            val intent = Intent(context, PayoutCryptocurrencyDetailInfoActivity::class.java)
            intent.putExtra("cryptocurrencyKind", cryptocurrencyType)
            return intent
        }
    }
}
