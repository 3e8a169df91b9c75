/*
 * Hosts ShopFragment in uiFragmentContainer and keeps the same fragment instance across recreation
 * by storing it in the saved-state bundle. It inflates basic_menu and treats the home button as
 * back. It stops the PayPal service when destroyed. Every activity result is forwarded to all
 * attached fragments, so ShopFragment can pass billing results to its helper.
 */
package com.dramelor.ziktalk2.ui.shop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.paypal.android.sdk.payments.PayPalService

class ShopActivity : AppCompatActivity() {
  private var shopFragment: ShopFragment? = null

  companion object {
    fun createIntent(context: Context) : Intent {
      return Intent(context, ShopActivity::class.java)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_shop)

    // On first creation a new fragment is built. On recreation the stored one is fetched under the
    // "shopFragment" key, which must match the key used in onSaveInstanceState.
    shopFragment = if (savedInstanceState == null) ShopFragment.newInstance() else supportFragmentManager.getFragment(savedInstanceState, "shopFragment") as ShopFragment?

    val fragmentManager = supportFragmentManager
    val fragmentTransaction = fragmentManager.beginTransaction()
    fragmentTransaction.replace(R.id.uiFragmentContainer, shopFragment!!)
    fragmentTransaction.commit()
  }
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Relies on onCreate having set shopFragment; the !! throws if it is still null.
    supportFragmentManager.putFragment(outState, "shopFragment", shopFragment!!)
  }


  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    super.onCreateOptionsMenu(menu)
    menuInflater.inflate(R.menu.basic_menu, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
        return true
      }
      else -> return true
    }
  }

  override fun onDestroy() {
    stopService(Intent(this, PayPalService::class.java))
    super.onDestroy()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    ZLog.d("ShopMenuActivity", "onActivityResult : requestCode=" + requestCode + ", resultCode=" + resultCode)
    val fragmentList = supportFragmentManager.fragments
    // Purchase flows are launched with the activity, so their results arrive here. Each non-null
    // fragment receives them, which is how ShopFragment hands them to the billing helper.
    for (frag in fragmentList) {
      frag?.onActivityResult(requestCode, resultCode, data)
    }
  }
}
