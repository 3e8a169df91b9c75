/*
 * Routes activity results to per-call lambdas: startActivityWithListener stores a callback under
 * its request code, and onActivityResult invokes and then drops it, so each registration fires at
 * most once.
 */
package com.dramelor.ziktalk2.ui.activity

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    private val pendingResultListeners = mutableMapOf<Int, (resultCode: Int, data: Intent?) -> Unit>()

    public fun startActivityWithListener(intent: Intent, requestCode: Int, listener: (resultCode: Int, data: Intent?) -> Unit) {
        // Reusing a request code replaces any earlier pending listener.
        pendingResultListeners[requestCode] = listener
        super.startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        pendingResultListeners[requestCode]?.invoke(resultCode, data)
        pendingResultListeners.remove(requestCode)
    }

    override fun onResume() {
        super.onResume()
    }


}
