/*
 * Builds the wallet tab for HomeActivity. It inflates the layout, starts a balance load with the
 * spinner shown, and wires four actions to the send, receive, transaction history and invite
 * screens. Each action first checks G.userProfile. If the profile is missing or flagBlacked
 * returns true, it shows the account-restricted snackbar instead. refresh reloads the balance
 * without the spinner and refreshes the transaction list.
 */
package com.dramelor.ziktalk2.ui.wallet

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.dialog.InviteDialog
import com.dramelor.ziktalk2.ui.home.HomeActivity
import com.dramelor.ziktalk2.ui.view.snackbar.ZikSnackBar
import com.dramelor.ziktalk2.ui.wallet.activity.WalletTransactionActivity
import com.dramelor.ziktalk2.ui.wallet.recive.ReceiveZikActivity
import com.dramelor.ziktalk2.ui.wallet.send.SendZikActivity
import com.dramelor.ziktalk2.ui.wallet.transaction.WalletTransactionSimpleView

/**
 * The ViewConstructor lint check is silenced here. With only a HomeActivity constructor, this view
 * must be created in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
class WalletView(val activity: HomeActivity) : ConstraintLayout(activity) {

    private lateinit var balanceView: BalanceLeftView
    private lateinit var transactionView: WalletTransactionSimpleView

    init {
        inflate(activity, R.layout.view_wallet, this)

        balanceView = findViewById(R.id.view_wallet_walletView)
        balanceView.refreshWithApi()

        findViewById<Button>(R.id.view_wallet_button_send_zik).setOnClickListener {
            val user = G.userProfile
            if (user == null || user.flagBlacked()) {
                ZikSnackBar.showAccountRestricted(activity)
                return@setOnClickListener
            }
            val intent = Intent(activity, SendZikActivity::class.java)
            activity.startActivity(intent)
        }

        findViewById<Button>(R.id.view_wallet_button_wallet_address).setOnClickListener {
            val user = G.userProfile
            if (user == null || user.flagBlacked()) {
                ZikSnackBar.showAccountRestricted(activity)
                return@setOnClickListener
            }
            ReceiveZikActivity.start(activity)
        }

        transactionView = findViewById(R.id.view_wallet_view_transaction_simple)
        transactionView.setMoreOnClickListener {
            val user = G.userProfile
            if (user == null || user.flagBlacked()) {
                ZikSnackBar.showAccountRestricted(activity)
                return@setMoreOnClickListener
            }
            // The balance is read from the displayed text at click time, so it is an empty string
            // if the first load has not finished yet.
            WalletTransactionActivity.start(activity, balanceView.getZikBalance())
        }

        findViewById<Button>(R.id.view_wallet_button_invite).setOnClickListener {
            val user = G.userProfile
            if (user == null || user.flagBlacked()) {
                ZikSnackBar.showAccountRestricted(activity)
                return@setOnClickListener
            }
            InviteDialog.show(activity)
        }
    }

    /**
     * This uses refreshFromGlobal, so the old balance stays on screen instead of the spinner while
     * the new value loads.
     */
    fun refresh() {
        balanceView.refreshFromGlobal()
        transactionView.refresh()
    }
}
