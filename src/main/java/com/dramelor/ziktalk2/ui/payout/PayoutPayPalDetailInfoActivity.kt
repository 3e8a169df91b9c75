/*
 * A screen for entering a PayPal account and saving it as the user's payout method. onCreate fills
 * the field from the cached profile. The save click runs two server calls in sequence:
 * updateStringItem sends the account, and only if it reports error 0 does updateProfileString set
 * the payout method to the PayPal keyword. Once both succeed, the cached G.userProfile is updated,
 * a profile-edit event is dispatched, a toast is shown and the screen closes. A non-zero error
 * code in either step stops the chain after the indicator is dismissed.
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
import com.dramelor.ziktalk2.enums.PayoutMethodKeywordType
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import kotlinx.android.synthetic.main.activity_payout_paypal_detail_info.*

/**
 * Payout PayPal 支払い情報 (ユーザー情報入力 画面)
 */
class PayoutPayPalDetailInfoActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        fun createIntent(context: Context?): Intent {
            return Intent(context, PayoutPayPalDetailInfoActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payout_paypal_detail_info)

        // PayPal アカウント
        uiAccount.setText(G.userProfile?.paypal ?: "")
        // Puts the cursor after the prefilled text so that typing appends to it.
        uiAccount.setSelection(uiAccount.text.length)
        uiAccount.requestFocus()

        // 更新
        uiSave.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view) {
            uiSave -> {
                // PayPal アカウント
                val uiAccount = uiAccount.text.toString()
                if (uiAccount.isEmpty()) {
                    Toast.makeText(G.context, R.string.error_invalid_name, Toast.LENGTH_SHORT).show()
                    return
                }

                // プロフィール更新
                val userId = G.userId
                val ticket = G.ticket
                val indicator = CommonIndicator.show(this, false)
                val customPacket = IdTicketCustomPacket(userId, ticket, uiAccount)
                // The indicator stays up across both requests and is dismissed as soon as the
                // second request returns any result code.
                NexusAddress.updateStringItem(customPacket, { result ->
                    if (result.error != 0) {
                        indicator.dismissAllowingStateLoss()
                        return@updateStringItem
                    }

                    // 決済方法
                    val methodPacket = IdTicketCustomPacket(userId, ticket, PayoutMethodKeywordType.PAYPAL.value)
                    NexusAddress.updateProfileString(methodPacket, { methodResult ->
                        indicator.dismissAllowingStateLoss()

                        if (methodResult.error != 0) {
                            return@updateProfileString
                        }

                        // If no profile is cached, the safe calls do nothing and null is stored
                        // back.
                        val data = G.userProfile
                        data?.payoutMethod = PayoutMethodKeywordType.PAYPAL.value
                        data?.paypal = uiAccount
                        G.userProfile = data

                        // イベント送信
                        Couple.getInstance().dispatch(CoupleEvents.profileEditEvent, null)

                        // 成功 Toast
                        Toast.makeText(G.context, R.string.update_success, Toast.LENGTH_SHORT).show()

                        // この画面を閉じる
                        if (!Utils.isDestroyedOrDetached(this)) {
                            // The callback can arrive after the activity is gone, so finish is
                            // called only while the activity is still alive.
                            finish()
                        }
                    }, G.createErrorListener(this, indicator))
                }, G.createErrorListener(this, indicator))
            }
        }
    }
}
