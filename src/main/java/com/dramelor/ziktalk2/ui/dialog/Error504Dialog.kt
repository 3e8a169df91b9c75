/*
 * Shows a dialog with a single OK button. Pressing OK runs the optional onRetry callback and then
 * closes the dialog.
 */
package com.dramelor.ziktalk2.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.R

class Error504Dialog(
    activity: AppCompatActivity,
    private val onRetry: (() -> Unit)?
) : BaseDialog(activity) {
    companion object {
        /**
         * Builds and shows the dialog in one call; pass null for onRetry when OK should only close
         * it.
         */
        fun show(activity: AppCompatActivity, onRetry: (() -> Unit)?) = Error504Dialog(activity, onRetry).show()
    }

    private fun confirm() {
        // The callback runs before dismiss, so it executes while the dialog is still showing.
        onRetry?.invoke()
        dismiss()
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_error_504)

        findViewById<Button>(R.id.dialog_error_504_button_ok)
            .setOnClickListener {
                confirm()
            }
    }
}
