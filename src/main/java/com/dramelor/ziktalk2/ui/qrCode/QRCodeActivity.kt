/*
 * Hosts a QR code fragment under a title bar, either showing a user's code or scanning one, and
 * shows the fragment's container only once camera permission is in hand. A process-wide scanOnly
 * flag, set through setScanOnly before launch, chooses between a scan-only fragment and one built
 * from the intent's tab, id and name extras. A scan result arrives through onActivityResult, and a
 * scan with content is handed back to the caller via returnAddress. Both activity results and
 * permission results are also passed on to every attached fragment.
 */
package com.dramelor.ziktalk2.ui.qrCode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.enums.RequestPermission
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.ui.reusable.Bartender
import com.dramelor.ziktalk2.ui.wallet.send.SendZikActivity
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult

class QRCodeActivity : AppCompatActivity() {

    /**
     * Kept so that onSaveInstanceState can store it and onCreate can reattach the same instance
     * after recreation.
     */
    private var qrCodeFragment : QRCodeFragment? = null

    /**
     * Consumes every menu item by returning true; only the toolbar home button has an action,
     * which behaves like the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Non-null only when the request belongs to the ZXing scanner; null contents then means
        // the user left the scanner without a code.
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this, "Scanned: " + result.contents, Toast.LENGTH_LONG).show()
                // Sets the result and finishes, though the fragment forwarding below still runs
                // for this call.
                returnAddress(result.contents)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        ZLog.d("QRCodeActivity", "onActivityResult : requestCode=" + requestCode + ", resultCode=" + resultCode);

        // Every result, from the scanner or not, is also forwarded to each attached fragment so
        // fragments can react to requests they started.
        val fragmentManager = supportFragmentManager;
        val fragments = fragmentManager.fragments;
        if (fragments != null) {
            for (fragment in fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code)

        // scanOnly is a static flag, so it must be set before this activity is created, and it
        // keeps its value for later launches until changed.
        if(!scanOnly) {

            // Outside scan-only mode the intent must carry extras. id and name are required by
            // newInstance below, and tab 0 also needs name for the title.
            var tabCode = intent.extras!!.getInt("tab", 0)
            var id = intent.extras!!.getString("id")
            var name = intent.extras!!.getString("name")

            // Tab 0 titles the bar with the user_qr_code text, putting the name in place of its
            // {s} placeholder; tab 1 uses the scan title; any other value leaves the title as the
            // layout sets it.
            when(tabCode) {
                0 -> {
                    val bt = findViewById<Bartender>(R.id.uiBar)
                    val tv = bt.findViewById<TextView>(R.id.uiTitle)
                    var content = G.context.getString(R.string.user_qr_code)
                    content = content.replace("{s}", name!!)
                    tv.text = content
                }
                1 -> {
                    val bt = findViewById<Bartender>(R.id.uiBar)
                    val tv = bt.findViewById<TextView>(R.id.uiTitle)
                    tv.text = G.context.getString(R.string.scan_qr_code)
                }
            }

            // A fresh start builds a new fragment; after recreation the instance saved under
            // KEY_FRAGMENT is reused so its state is kept.
            qrCodeFragment = if (savedInstanceState == null) {
                QRCodeFragment.newInstance(tabCode, id!!, name!!)
            } else {
                supportFragmentManager.getFragment(savedInstanceState, KEY_FRAGMENT) as QRCodeFragment?
            }
        } else {

            val bt = findViewById<Bartender>(R.id.uiBar)
            val tv = bt.findViewById<TextView>(R.id.uiTitle)
            tv.text = G.context.getString(R.string.scan_qr_code)

            qrCodeFragment = if (savedInstanceState == null) {
                QRCodeFragment.createActivityMode()
            } else {
                supportFragmentManager.getFragment(savedInstanceState, KEY_FRAGMENT) as QRCodeFragment?
            }

        }


        // The fragment is placed before the permission check, so it exists even while its
        // container is hidden.
        supportFragmentManager.beginTransaction().run {
            replace(R.id.uiHolderContentMain, qrCodeFragment!!)
            commit()
        }


        val requestCode = RequestPermission.CAMERA.value
        val permission = Manifest.permission.CAMERA
        val requestMessage = G.context.getString(R.string.request_camera_permission)
        val requestConfirm = G.context.getString(R.string.request_permission_confirm)

        // The container is shown only when checkPermission returns true; otherwise it stays gone
        // until onRequestPermissionsResult reports the camera outcome.
        if(GlobalHelper.checkPermission(this, permission, requestCode, requestMessage, requestConfirm)) {

            val frame = findViewById<FrameLayout>(R.id.uiHolderContentMain)
            frame.visibility = View.VISIBLE
        } else {

            val frame = findViewById<FrameLayout>(R.id.uiHolderContentMain)
            frame.visibility = View.GONE
        }

    }

    /**
     * Saves the fragment only when it is attached, since putFragment requires a fragment that is
     * currently added to the manager.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        qrCodeFragment?.let {
            if (it.isAdded) supportFragmentManager.putFragment(outState, KEY_FRAGMENT, it)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // For camera requests, the container is revealed if Utils.isAllZero accepts the grant
        // results, and otherwise the screen closes with a denial message. Other request codes go
        // to the base class and then to each attached fragment.
        if(requestCode == RequestPermission.CAMERA.value) {
            if(Utils.isAllZero(grantResults)) {
                val frame = findViewById<FrameLayout>(R.id.uiHolderContentMain)
                frame.visibility = View.VISIBLE
            } else {
                finish()
                Toast.makeText(G.context, R.string.required_permission_denied , Toast.LENGTH_SHORT).show()
            }
        } else {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            val fragmentManager = supportFragmentManager;
            val fragments = fragmentManager.fragments;
            if (fragments != null) {
                for (fragment in fragments) {
                    if (fragment != null) {
                        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
            }
        }
    }

    /**
     * Sends the scanned text back under SendZikActivity.getWalletAddressKey() with RESULT_OK and
     * closes the screen.
     */
    fun returnAddress(address : String) {
        var i = Intent()
        ZLog.e("QRCodeActivity", "OnScane done " + address)
        i.putExtra(SendZikActivity.getWalletAddressKey(), address)
        // The result must be set before finish so that the launching activity receives it.
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    companion object {

        /**
         * The same key is used to store the fragment in the saved-state bundle and to restore it
         * from there.
         */
        private val KEY_FRAGMENT = "qrCodeFragment"
        /**
         * Shared by all instances of this activity; onCreate reads it to choose the activity-mode
         * fragment and the scan title.
         */
        private var scanOnly = false

        fun setScanOnly(on : Boolean) {
            scanOnly = on
        }

    }
}
