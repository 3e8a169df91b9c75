/*
 * Shows a screen with two card buttons, each of which opens a fixed external web page through
 * UIUtils.openUrl. The activity registers itself as the click listener for both cards in onCreate,
 * and onClick picks the page by comparing the tapped view with each card.
 */
package com.dramelor.ziktalk2.ui.wallet.exchange

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.utils.UIUtils

class ExchangeActivity : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange)
        findViewById<CardView>(R.id.btnProbit).setOnClickListener(this)
        findViewById<CardView>(R.id.btn3w).setOnClickListener(this)
    }

    private fun getProbit() {
        UIUtils.openUrl(this, "https://www.probit.com")
    }

    private fun get3w() {
        UIUtils.openUrl(
                this,
                "https://www.bw.com/regGetCommission/N24xOUxKTTUycDY=?lan=kr"
        )
    }

    override fun onClick(view: View?) {
        // Each card is looked up again by id and compared by reference, so a view with any other
        // id falls through and nothing happens.
        if (view == findViewById<View>(R.id.btnProbit)) {
            getProbit()
        } else if (view == findViewById<View>(R.id.btn3w)) {
            get3w()
        }
    }
}
