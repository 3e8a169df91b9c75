/*
 * Drives a send flow in several steps. The user types or scans a recipient address, and
 * SendZikModel.verifyId checks it. An amount dialog then shows the current balance, and a progress
 * dialog reports the send. The OK button starts disabled; it is enabled while the address text is
 * not blank, and again after a successful check. A failed check disables OK until the text
 * changes. The SendResult that model.sendZik delivers decides which state the progress dialog
 * shows.
 */
package com.dramelor.ziktalk2.ui.wallet.send

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.domain.SendZikModel
import com.dramelor.ziktalk2.global.GlobalWallet
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener
import com.google.zxing.integration.android.IntentIntegrator
import org.apache.commons.lang3.StringUtils

/**
 * 액티비티
 *
 *
 * 주소를 입력한다 ( qr code 인식 지원 )
 * 금액을 입력한다 ( 상세 확인 )
 * 잔고를 확인한다.
 * 트랜젝션을 보낸다.
 */
class SendZikActivity : AppCompatActivity() {
    /**
     * One instance serves the activity for verification, sending and acknowledgement.
     */
    private val model = SendZikModel()

    lateinit var progressDialog: SendZikProgressDialogView
    lateinit var amountDialog: SendZikAmountDialogView
    lateinit var addressView: SendZikAddressView
    lateinit var okButton: Button
    lateinit var backButton: Button
    lateinit var invalidAddressText: TextView

    private fun bindAmountDialog() {
        amountDialog = findViewById(R.id.activity_send_zik_dialog_amount)
    }

    private fun bindProgressDialog() {
        progressDialog = findViewById(R.id.activity_send_zik_dialog_progress)

        // The lambdas given, in order, leave the screen, send again through sendAndReport,
        // acknowledge through startTransfer, and dismiss the amount dialog. Which dialog event
        // fires each one depends on the parameter order of setListeners.
        progressDialog.setListeners(
                OnVoidListener {
                    onBackPressed()
                },
                OnVoidListener {
                    sendAndReport()
                },
                OnVoidListener {
                    startTransfer()
                },
                OnVoidListener {
                    amountDialog.dismiss()
                }
        )
    }

    /**
     * address 를 질문한다.
     */
    private fun bindAddressView() {
        addressView = findViewById(R.id.activity_send_zik_view_address)
        addressView.setButtonListener(OnVoidListener {
            // Starts a ZXing barcode scan, whose result comes back through onActivityResult, where
            // parseActivityResult picks it out.
            val integrator = IntentIntegrator(this)
            integrator.setOrientationLocked(false)
            integrator.initiateScan()
        })

        addressView.setEditTextChangedListener(OnResultListener {
            // Every edit recomputes OK from the text, so a field holding only spaces keeps it
            // disabled. The edit also clears an earlier failed mark on the field.
            okButton.isEnabled = StringUtils.isNotBlank(it)
            // invalid address 를 다시한다 ( 리셋 )
            addressView.setFailed(false)
        })
    }

    private fun bindOkButton() {
        okButton = findViewById(R.id.activity_send_zik_button)
        // OK stays disabled until the change listener sees non-blank text.
        okButton.isEnabled = false
        okButton.setOnClickListener {
            validateAddress()
        }
    }

    private fun bindInvalidText() {
        invalidAddressText = findViewById(R.id.activity_send_zik_text_invalid_address)
        invalidAddressText.visibility = View.GONE
    }

    private fun bindBackButton() {
        backButton = findViewById(R.id.activity_send_zik_button_back)
        backButton.setOnClickListener {
            onBackPressed()
        }
    }


    /**
     * Validation 확인할 것
     */
    private fun validateAddress() {
        // This guard stops verification while OK is disabled. Otherwise the typed address and
        // G.ticket go to verifyId, and the callback either opens the amount dialog or marks the
        // address invalid.
        if (!okButton.isEnabled) {
            return
        } else
            model.verifyId(addressView.title, G.ticket, OnResultListener { valid: Boolean ->
                if (valid) {
                    setAddressInvalid(false)
                    showAmountDialog()
                } else {
                    setAddressInvalid(true)
                }
            })
    }

    private fun startTransfer() {
        progressDialog.showInitial()
        // The listener passed here switches the progress dialog to its error state.
        model.acknowledge(addressView!!.title, amountDialog.total, OnVoidListener { progressDialog.showError() })
    }

    private fun sendAndReport() {
        progressDialog.showInitial()
        // Sends amountDialog.total again while the progress dialog shows its initial state. The
        // handler receives amountDialog.amount, an Int, for display.
        model.sendZik(
                this,
                addressView.title,
                amountDialog.total,
                OnResultListener { handleSendResult(amountDialog.amount, it) }
        )
    }

    private fun handleSendResult(amount: Int, result: SendZikModel.SendResult?) {
        // A null result, or any value not listed, leaves the progress dialog as it is, for example
        // in the initial state that sendAndReport set.
        when (result) {
            SendZikModel.SendResult.SUCCEED -> progressDialog.showProgress(amount)
            SendZikModel.SendResult.RETRY -> progressDialog.showRetry()
            SendZikModel.SendResult.REPORT -> progressDialog.showSuccess()
            else -> {}
        }
    }

    private fun setAddressInvalid(invalid: Boolean) {
        addressView.setFailed(invalid)
        invalidAddressText.visibility = if (invalid) View.VISIBLE else View.GONE
        // An invalid address disables OK, so the user has to edit the text, which fires the change
        // listener, before trying again.
        if (invalid) {
            okButton.isEnabled = false
        } else {
            okButton.isEnabled = true
        }
    }

    private fun showAmountDialog() {
        // The dialog becomes visible before the balance arrives; bind fills it once requestBalance
        // calls back with the balance as a Double.
        amountDialog.visibility = View.VISIBLE
        GlobalWallet.getInstance()
                .zikBalance
                .requestBalance { amount: Double ->
                    amountDialog.bind(
                            amount,
                            OnVoidListener {
                                // Confirming the amount shows the progress dialog and sends at
                                // once, without the showInitial call that sendAndReport makes
                                // first.
                                progressDialog.visibility = View.VISIBLE

                                model.sendZik(
                                        this,
                                        addressView!!.title,
                                        amountDialog.total,
                                        OnResultListener { handleSendResult(amountDialog.amount, it) }
                                )
                            },
                            OnVoidListener { addressView.focusEditText() }
                    )
                }
    }

    /**
     * 카메라 결과 콜백 onActivityResult
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for results that did not come from the scanner; those
        // go to the else branch, which reads a returned wallet address.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // A cancelled scan gives null contents and leaves the field as it was. A scanned value
            // is only placed in the field and is not verified, so the user still has to press OK.
            if (result.contents != null) {
                addressView.setEditTextTitle(result.contents)
            }
        } else {
            if (resultCode == RESULT_OK) {
                val walletAddress: String? = data?.getStringExtra(getWalletAddressKey())
                addressView.setEditTextTitle(walletAddress)
                // Unlike a scanned value, an address returned this way is verified at once, and
                // the result sets both the invalid mark and the OK button state.
                model.verifyId(walletAddress ?: "", G.ticket, OnResultListener { valid: Boolean -> setAddressInvalid(!valid) })
            }
            // The superclass only sees results that the scanner did not claim.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this,R.color.background_245)
        setContentView(R.layout.activity_send_zik)

        // Order matters only for the initial states set here, such as OK being disabled. The
        // listeners read the other lateinit fields only when they fire, and by then onCreate has
        // bound all of them.
        bindAmountDialog()
        bindProgressDialog()
        bindAddressView()
        bindBackButton()
        bindOkButton()
        bindInvalidText()
    }

    companion object {
        /**
         * Key under which onActivityResult reads a wallet address from a returned intent;
         * getWalletAddressKey exposes it publicly.
         */
        private val WALLET_ADDRESS_KEY = "WalletAddress"

        fun getWalletAddressKey(): String = WALLET_ADDRESS_KEY
    }
}
