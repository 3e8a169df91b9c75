/*
 * Displays a receive address as text and as a QR code, and lets the user copy it to the clipboard.
 * Callers enter through the companion start function, which asks GlobalWallet for the address and
 * launches the activity only once that callback delivers it. The address travels as an intent
 * extra, which onCreate reads back. If the extra is missing or empty, onCreate leaves the screen
 * at once, so the rest of the setup only runs with a non-empty address.
 */
package com.dramelor.ziktalk2.ui.wallet.recive

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalWallet
import com.dramelor.ziktalk2.ui.activity.BaseActivity
import com.dramelor.ziktalk2.ui.view.snackbar.ZikSnackBarInner

class ReceiveZikActivity : BaseActivity() {

    /**
     * Assigned in onCreate from the intent extra, before the copy listener that reads it is
     * attached.
     */
    lateinit var walletAddress: String

    /**
     * 클립보드에 복사
     * @param address
     */
    private fun copyToClipboard(address: String) {
        // 클립보드 get
        val clipboard = this.getSystemService(CLIPBOARD_SERVICE)
        // The cast throws if the service is not a ClipboardManager; the label passed to ClipData
        // is only a description, and the address is the text that gets copied.
        val manager = clipboard as ClipboardManager
        // 클립보드에 넣을 데이터
        val clip: ClipData = ClipData.newPlainText("Wallet Address",address)
        // 클립보드에 데이터 삽입
        manager.setPrimaryClip(clip)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this,R.color.background_245)
        setContentView(R.layout.activity_recive_zik)

        walletAddress = intent.getStringExtra("EXTRA_WALLET_ADDRESS") ?: ""
        if (walletAddress.isEmpty()) {
            Toast.makeText(this, "잘못된 방법으로 접근했습니다. ReceiveZikActivity.start(Context) 함수를 이용하여 접근해주세요", Toast.LENGTH_SHORT).show()
            // The return is needed because onBackPressed does not end onCreate; without it the
            // text, copy listener and QR code would be set up for a blank address.
            onBackPressed()
            return
        }

        val etWallatAddress = findViewById<TextView>(R.id.etWallatAddress)
        etWallatAddress.text = walletAddress
        findViewById<TextView>(R.id.copyText).setOnClickListener {
            copyToClipboard(walletAddress)

            ZikSnackBarInner.create(
                    window.decorView,
                    getString(R.string.address_is_copied)
            ).show()
        }

        // The QR bitmap is built on the main thread from the same string shown in the text view,
        // with 400 and 400 passed as its size.
        val bitmap = GlobalHelper.createQrCode(walletAddress, 400, 400)
        findViewById<ImageView>(R.id.qrCode).setImageBitmap(bitmap)

        findViewById<Button>(R.id.uibackbtn).setOnClickListener {
            onBackPressed()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // Home is handled above and is still passed to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * 받기 화면을 열기 위하여 호출
         */
        fun start(context: Context) {
            // Nothing opens until GlobalWallet calls back; the extra key here must match the one
            // onCreate reads.
            GlobalWallet.getInstance().swapWalletAddress { swapAddress ->
                val intent = Intent(context, ReceiveZikActivity::class.java)
                intent.putExtra("EXTRA_WALLET_ADDRESS", swapAddress)
                context.startActivity(intent)
            }

        }
    }
}
