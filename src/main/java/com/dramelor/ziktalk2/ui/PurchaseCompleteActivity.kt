/*
 * Shows a purchase confirmation screen that closes when the OK button is tapped.
 */
package com.dramelor.ziktalk2.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.R
import kotlinx.android.synthetic.main.activity_purchase_complete.*

class PurchaseCompleteActivity : AppCompatActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        // Compares the view against the OK button by reference. Clicks on any other view do
        // nothing.
        if (v == uiOk) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_complete)
        uiOk.setOnClickListener(this)
    }
}
