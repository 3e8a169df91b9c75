/*
 * Builds the shop screen: it fetches the catalog from the server, sets up in-app billing through
 * the shared GlobalShop object, then lists the items as clickable product views. onViewCreated
 * hides the holder, installs a fresh IabHelper in GlobalShop and requests shop data. Only after
 * billing setup ends does initCompleteListener fill the grid and show the holder. Buying an item
 * first fetches a string from the server with getTicketString, then starts the purchase flow with
 * it as payload. GlobalShop state is shared outside this class, and its helper is disposed in
 * onDestroyView.
 */
package com.dramelor.ziktalk2.ui.shop

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.interfaces.BraintreeCancelListener
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.AutoHeightGridAdapter
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.andre.lab.IabHelper
import com.dramelor.ziktalk2.andre.lab.IabResult
import com.dramelor.ziktalk2.data.GetShopPacket
import com.dramelor.ziktalk2.data.ShopData
import com.dramelor.ziktalk2.data.response.custom.CustomResponse
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalShop
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.view.AutoHeightGridView
import org.apache.commons.lang3.StringUtils
import java.lang.ref.WeakReference

class ShopFragment : Fragment(), OnClickListener {
  private var shopData: ShopData? = null
  private var braintreeFragment: BraintreeFragment? = null
  private var paymentNonceListener: PaymentMethodNonceCreatedListener? = null
  private var cancelListener: BraintreeCancelListener? = null
  private var errorListener: BraintreeErrorListener? = null

  /**
   * Views for the current grid, rebuilt on each populateProducts call and handed to the adapter.
   */
  private var productViews = ArrayList<ViewGroup>()

  companion object {
    fun newInstance(): ShopFragment {
      return ShopFragment()
    }

    // Holds the current fragment without keeping it alive; set in onCreate and cleared in
    // onDestroy.
    private var instance: WeakReference<ShopFragment?> = WeakReference(null)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    ZLog.d("ShopFragment", "onCreateView : " + System.identityHashCode(this))

    return inflater.inflate(R.layout.fragment_shop, container, false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    instance = WeakReference(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    instance.clear()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Keeps the product area invisible until catalog and billing setup finish. INVISIBLE keeps its
    // layout space reserved.
    setHolderVisible(false)

    // On recreation, any indicator held by GlobalShop is dismissed before the setup below runs
    // again.
    if (savedInstanceState != null) {
      val iab = GlobalShop
      iab.dismissIndicator()
    }


    //여기서는 Billing을 생성한다.
    val iab = GlobalShop
    // Stored before the inventory query is started with GlobalShop.mGotInventoryListener, so the
    // shared object holds the completion callback.
    iab.inventoryCallback = initCompleteListener
    iab.helper = IabHelper(G.context, "YOUR_GOOGLE_PLAY_LICENSE_KEY")
    val iabHelper = iab.helper
    if (iabHelper != null) {
      iabHelper.enableDebugLogging(true)
    }

    // Emptied so entries from an earlier visit do not mix with the ones registered below.
    iab.shopInfoMap.clear()

    val getShopPacket = GetShopPacket()
    getShopPacket.id = G.userId
    getShopPacket.ticket = G.ticket
    getShopPacket.currency = G.currency.currencyCode
    getShopPacket.os = "android"
    getShopPacket.langs = GlobalHelper.learnLanguageCode

    val getItemsHandler = object : OnResultListener<CustomResponse<ShopData>> {
      override fun onResult(response: CustomResponse<ShopData>) {
        // Only an explicit error code of 0 counts as success. A null code is also reported as an
        // error and stops here.
        if (response.error == null || response.error!!.toInt() != 0) {
          G.showError(null, "getItems2 error:" + response.error)
          return
        }
        shopData = response.value
        val data = shopData
        if (data == null) {
          return
        }

        // Without a helper the catalog is shown straight away and billing setup is skipped.
        if (iabHelper == null) {
          initCompleteListener?.invoke()
          return
        }

        iabHelper.startSetup(object : IabHelper.OnIabSetupFinishedListener {
          override fun onIabSetupFinished(result: IabResult) {
            ZLog.d("ShopFragment", "onIabSetupFinished : Setup finished")

            val iab = GlobalShop

            // If GlobalShop no longer has a helper when setup finishes, the catalog is shown
            // without querying inventory.
            if (iab.helper == null) {
              initCompleteListener?.invoke()
              return
            }

            // A failed setup drops the helper. Later item clicks then see a null helper and show
            // the no-product toast instead of buying.
            if (result.isFailure) {
              iab.helper = null
              initCompleteListener?.invoke()
              return
            }

            // Set only after a successful setup; item clicks check this flag before starting a
            // purchase.
            iab.setupDone = true

            ZLog.d("ShopFragment", "onIabSetupFinished : Setup successful. Querying inventory.")
            try {
              // Subscription ids seed the list. Consumable items with an Android id are added, and
              // each one gets a ShopIABInfo entry in shopInfoMap keyed by that id.
              val productIds: MutableList<String?> = ArrayList<String?>(data.subscriptions!!.itemIds!!)
              for (item in data.items!!) {
                val androidId = item.androidId!!
                //안드로이드용에 Id가 없거나 소모성이 아닌것은 패스하자.
                if (StringUtils.isEmpty(androidId) || item.type != "consumable") {
                  continue
                }
                productIds.add(androidId)
                val shopIABInfo = ShopIABInfo()
                shopIABInfo.productId = androidId
                GlobalShop.shopInfoMap[androidId] = shopIABInfo
              }

              // Ids pass through a HashSet to drop duplicates, so [a, b, a] becomes two ids in no
              // fixed order. The result goes to GlobalShop.mGotInventoryListener, not to this
              // fragment.
              iabHelper.queryInventoryAsync(true, ArrayList<String?>(HashSet<String?>(productIds)), null, GlobalShop.mGotInventoryListener)
            } catch (e: IabHelper.IabAsyncInProgressException) {
              initCompleteListener?.invoke()
              iab.showAlert("Error querying inventory. Another async operation in progress.")
            }
          }
        })
      }
    }

    // A failed catalog request dismisses GlobalShop's indicator and shows a connection error; the
    // holder stays invisible.
    val getItemsErrorHandler = object : OnResultListener<Throwable> {
      override fun onResult(error: Throwable) {
        val iab = GlobalShop
        iab.dismissIndicator()
        G.showError(activity, R.string.connection_problem)
      }
    }

    NexusAddress.getShop(getShopPacket, getItemsHandler, getItemsErrorHandler)
  }

  /**
   * Listeners are detached while paused and reattached in onResume, so Braintree callbacks arrive
   * only while the fragment is resumed.
   */
  override fun onPause() {
    super.onPause()

    braintreeFragment?.removeListener(errorListener)
    braintreeFragment?.removeListener(cancelListener)
    braintreeFragment?.removeListener(paymentNonceListener)
  }

  override fun onResume() {
    super.onResume()

    braintreeFragment?.addListener(paymentNonceListener)
    braintreeFragment?.addListener(cancelListener)
    braintreeFragment?.addListener(errorListener)
  }


  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    ZLog.d("ShopFragment", "onActivityResult : requestCode=" + requestCode + ", resultCode=" + resultCode)

    // Pass on the activity result to the helper for handling
    val iabHelper = GlobalShop.helper
    if (iabHelper != null) {
      // The result is offered to the shared helper; when the helper claims it, only a log line is
      // added here.
      if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
        ZLog.d("ShopFragment", "onActivityResult : handled by IABHelper")
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()

    // Releases the shared billing helper along with the view, so each onViewCreated builds a new
    // one, as it does above.
    GlobalShop.disposeHelper()
  }

  /**
   * Called directly on the setup paths that end without an inventory query. It is also handed to
   * GlobalShop as inventoryCallback for the path that does query.
   */
  private val initCompleteListener : (()->Unit)? = {
    populateProducts()
    setHolderVisible(true)
  }


  private fun populateProducts() {
    val data = shopData
    if (data == null) {
      return
    }

    // Cleared first so repeated calls do not duplicate views in the grid.
    productViews.clear()

    // Builds one ShopProductGemItemView per item, including items skipped for billing; whether a
    // purchase is possible is checked at click time.
    data.items!!.let {
      it.forEach {
        val view = ShopProductGemItemView(requireContext())
        view.bindData(it)
        view.setOnClickListener(object : OnClickListener {
          override fun onClick(v: View?) {
            if (v is ShopProductGemItemView) {
              val iab = GlobalShop
              val iabHelper = iab.helper
              // A purchase needs both a live helper and completed setup; otherwise a toast says no
              // product is available.
              if (iabHelper == null || !iab.setupDone) {
                Toast.makeText(G.context, G.context.getText(R.string.shop_iab_no_product), Toast.LENGTH_SHORT).show()
                return
              }

              // The indicator stays up until the ticket request returns and is dismissed in both
              // its success and error handlers.
              iab.showIndicator()

              //여기에 서버에서 Ticket을 요청한다.
              val getTicket = object : OnResultListener<CustomResponse<String>> {
                override fun onResult(response: CustomResponse<String>) {
                  val iab = GlobalShop
                  iab.dismissIndicator()
                  // Uses the same success rule as the catalog request: only an error code of 0
                  // goes on to the purchase.
                  if (response.error == null || response.error!!.toInt() != 0) {
                    //여기서는 Error를 나타내야 한다.
                    G.showError(null, "error:" + response.error)
                  } else {
                    val androidId = (v as ShopProductGemItemView).mData.androidId
                    try {
                      //여기에 Ticket를 IAB에 넣어준다.

                      val deviceId = response.value
                      // The server string is passed as the purchase payload along with the item's
                      // androidId. The result comes back through ShopActivity.onActivityResult to
                      // the helper.
                      iabHelper.launchPurchaseFlow(activity, androidId, 12471, iab.mPurchaseFinishedListener, deviceId)
                    } catch (e: IabHelper.IabAsyncInProgressException) {
                      iab.showAlert("Error launching purchase flow. Another async operation in progress.")
                    }
                  }
                }
              }

              val getTicketError = object : OnResultListener<Throwable> {
                override fun onResult(error: Throwable) {
                  val iab = GlobalShop
                  iab.dismissIndicator()
                  G.showError(activity, R.string.connection_problem)
                }
              }

              // Starts the purchase sequence; the billing flow launches only after this server
              // call succeeds.
              NexusAddress.getTicketString(G.session, getTicket, getTicketError)
            }
          }
        })
        productViews.add(view)
      }

      val itemCount = it.size
      // An empty item list hides the product frame entirely instead of showing an empty grid.
      if (itemCount > 0) {
        requireView().findViewById<AutoHeightGridView>(R.id.uiProductGemContainer).adapter = AutoHeightGridAdapter(productViews)
        requireView().findViewById<FrameLayout>(R.id.uiProductGem).visibility = View.VISIBLE
      } else {
        requireView().findViewById<FrameLayout>(R.id.uiProductGem).visibility = View.GONE
      }
    }
  }

  private fun setHolderVisible(visible: Boolean) {
    // Returns early when Utils.isDestroyedOrDetached reports the fragment unusable. Async setup
    // callbacks can arrive late, and requireView throws once there is no view.
    if (Utils.isDestroyedOrDetached(this)) {
      return
    }
    requireView().findViewById<NestedScrollView>(R.id.uiHolderProduct).visibility = if (visible) View.VISIBLE else View.INVISIBLE
  }

  override fun onClick(v: View?) {
  }
}
