/*
 * Screen shown when the lookup finds no account. Login opens MainActivity. Try again finishes this
 * screen, which returns to the search screen with its typed text still in place.
 */
package com.dramelor.ziktalk2.ui.main.login.find

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.ui.main.MainActivity

class FindAccountFailActivity : AppCompatActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        // The clicked view is matched against each button looked up by id; both buttons are
        // registered in onCreate.
        when (v) {
            findViewById<Button>(R.id.uiLogin) -> {
                MainActivity.start(this)
            }
            findViewById<Button>(R.id.uiTryAgain) -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("FindAccountFailActivity", "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_account_fail)
        findViewById<Button>(R.id.uiLogin).setOnClickListener(this)
        findViewById<Button>(R.id.uiTryAgain).setOnClickListener(this)
    }
}
