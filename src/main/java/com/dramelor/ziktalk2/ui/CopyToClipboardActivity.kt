package com.dramelor.ziktalk2.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.R

class CopyToClipboardActivity: AppCompatActivity() {
    private fun copyToClipboard(text:String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(getString(R.string.copy_link), text)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * There is no layout, so the activity is never shown. It copies the URI from the launching
     * intent to the clipboard under the copy_link label, shows a short toast and closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no data URI, nothing is copied and no toast appears; the activity still finishes.
        intent.data?.let {
            copyToClipboard(it.toString())
            Toast.makeText(this, getString(R.string.link_copied), Toast.LENGTH_SHORT).show()
        }
        finish()
    }
}
