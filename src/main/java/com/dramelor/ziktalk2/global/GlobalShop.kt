/*
 * Runs the in-app billing flow on one shared IabHelper. Purchases are consumed, sent to the server
 * for validation, applied to the local profile or subscription list, and then the inventory is
 * queried again until no unconsumed purchase remains. Control passes from
 * mPurchaseFinishedListener or mGotInventoryListener to mConsumeFinishedListener. Its server
 * result re-enters mGotInventoryCheckUnconsumedListener, which consumes one purchase per pass. A
 * single progress indicator is shared across these asynchronous steps and dismissed on each
 * failure or when nothing is left. Every listener returns early while helper is null, so
 * disposeHelper stops a pending chain.
 */
package com.dramelor.ziktalk2.global

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.andre.lab.IabHelper
import com.dramelor.ziktalk2.andre.lab.IabResult
import com.dramelor.ziktalk2.andre.lab.Inventory
import com.dramelor.ziktalk2.andre.lab.Purchase
import com.dramelor.ziktalk2.data.IabValidateConsume
import com.dramelor.ziktalk2.data.SubscriptionData
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.data.response.IabConsumeResponse2
import com.dramelor.ziktalk2.data.response.custom.CustomResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.OneButtonDialog
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import com.dramelor.ziktalk2.ui.money.MoneyDialogFragment
import com.dramelor.ziktalk2.ui.shop.ShopIABInfo
import com.dramelor.ziktalk2.ui.subscription.SubscriptionDetailDialogFragment
import com.dramelor.ziktalk2.ui.subscription.SubscriptionsFragment

object GlobalShop {

    /**
     * Entries are matched to store products by their productId field rather than by map key.
     */
    val shopInfoMap: HashMap<String, ShopIABInfo> = HashMap()

    private var indicator: CommonIndicator? = null

    /**
     * Invoked only after a successful inventory query, once tokens have been copied into
     * shopInfoMap.
     */
    var inventoryCallback: (()->Unit)? = null

    @SuppressLint("StaticFieldLeak")
    var helper: IabHelper? = null
    /**
     * disposeHelper calls dispose only when this is true, but clears helper either way.
     */
    var setupDone = false

    /**
     * On success it first starts consuming any leftover purchase, then copies each product's token
     * into every shopInfoMap entry with the same productId. For example, two entries sharing
     * productId "a" both get product a's token. On failure it alerts and leaves the tokens and
     * inventoryCallback untouched.
     */
    val mGotInventoryListener: IabHelper.QueryInventoryFinishedListener = object: IabHelper.QueryInventoryFinishedListener {
        override fun onQueryInventoryFinished(result: IabResult, inventory: Inventory?) {
            ZLog.d("GlobalShop", "Query inventory finished.")
            helper?.let {
                if (result.isFailure()) {
                    showAlert("Failed to query inventory: $result")
                    return
                }
                // also consume whatever purchase is still left unconsumed
                mGotInventoryCheckUnconsumedListener.onQueryInventoryFinished(result, inventory)

                for (s in inventory!!.getAllSkuDetails()) {
                    val productId = s.getSku()
                    for (spk in shopInfoMap.keys) {

                        shopInfoMap[spk]?.let { sInfo ->
                            if (sInfo.productId == productId) {
                                sInfo.purchaseToken = s.getToken()
                            }
                        }
                    }
                }
                inventoryCallback?.invoke()
            }
        }
    }

    /**
     * Consumes only the first purchase per call, and validation then re-queries with this
     * listener. So with three leftover purchases the chain runs three consumes, and the fourth,
     * empty query dismisses the indicator.
     */
    private val mGotInventoryCheckUnconsumedListener: IabHelper.QueryInventoryFinishedListener = object: IabHelper.QueryInventoryFinishedListener {
        override fun onQueryInventoryFinished(result: IabResult, inventory: Inventory?) {
            ZLog.d("GlobalShop", "Query inventory finished.")
            helper?.let { hepl ->
                if (result.isFailure()) {
                    dismissIndicator()
                    showAlert("Failed to query inventory: $result")
                    return
                }

                val purchaseList = inventory!!.getAllPurchases()
                if (purchaseList.isEmpty()) {
                    dismissIndicator()
                    ZLog.d("GlobalShop", "no more_fragment consumable left")
                } else {
                    // consumeAsync throws if another helper operation is running; the indicator is
                    // then dismissed and the purchase stays unconsumed.
                    try {
                        showIndicator()
                        hepl.consumeAsync(purchaseList[0], mConsumeFinishedListener)
                    } catch (e: IabHelper.IabAsyncInProgressException) {
                        dismissIndicator()
                    }
                }
            }
        }
    }

    /**
     * On success the indicator is left showing and the purchase goes straight to consumption, so
     * the consume chain decides when it is dismissed.
     */
    val mPurchaseFinishedListener: IabHelper.OnIabPurchaseFinishedListener = object: IabHelper.OnIabPurchaseFinishedListener {
        override fun onIabPurchaseFinished(result: IabResult, purchase: Purchase?) {
            ZLog.d("GlobalShop", "Purchase finished: $result, purchase: $purchase")
            helper?.let {
                if (result.isFailure()) {
                    dismissIndicator()
                    // A -1005 response gets a short toast with the cancellation message instead of
                    // an error dialog.
                    if(result.getResponse()==-1005) {
                        Toast.makeText(G.context, R.string.purchase_cancelled, Toast.LENGTH_SHORT).show()
                    } else {
                        showAlert("Error purchasing: $result")
                    }
                    return
                }
                try {
                    it.consumeAsync(purchase, mConsumeFinishedListener)
                } catch (e: IabHelper.IabAsyncInProgressException) {
                    dismissIndicator()
                }
            }
        }
    }

    /**
     * Sends the purchase's JSON and signature, with the user's id and ticket, to the server for
     * validation. If the error is 0, it applies the returned kind, profile and amount and
     * re-queries inventory for more leftovers. Otherwise it dismisses the indicator and shows the
     * error.
     */
    private val mConsumeFinishedListener: IabHelper.OnConsumeFinishedListener =
        object: IabHelper.OnConsumeFinishedListener {
        override fun onConsumeFinished(purchase: Purchase?, result: IabResult) {
            ZLog.d("GlobalShop", "Consumption finished. Purchase: $purchase, result: $result")
            // Captured once so the nested server callback keeps using this helper even if the
            // field is cleared meanwhile.
            val currentHelper = helper ?: return
            if (result.isFailure()) {
                dismissIndicator()
                showAlert("Error while consuming: $result")
            }
            val iabValidate = IabValidateConsume()
            iabValidate.id = G.userId
            iabValidate.ticket = G.ticket
            iabValidate.json = purchase!!.getJson()
            iabValidate.signature = purchase.getSignature()
            NexusAddress.validateConsume(iabValidate, object : OnResultListener<IabConsumeResponse2> {
                override fun onResult(data: IabConsumeResponse2) {
                    if (data.error == 0) {
                        applyPurchase(data.kind!!, data.profile!!, data.amount)
                        try {
                            currentHelper.queryInventoryAsync(true, null, null, mGotInventoryCheckUnconsumedListener)
                        } catch (e: IabHelper.IabAsyncInProgressException) {
                            dismissIndicator()
                        }
                    } else {
                        dismissIndicator()
                        G.showError(null, "error: ${data.error}")
                    }
                }
            }, object : OnResultListener<Throwable> {
                override fun onResult(data: Throwable) {
                    dismissIndicator()
                    G.showError(G.activityTracker.currentActivity, R.string.connection_problem)
                }
            })
        }
        }

    /**
     * Only the "balance" and "subscription" kinds have an effect; any other kind is ignored,
     * though the inventory re-query still follows. "balance" replaces the cached profile, notifies
     * profileInfoEvent listeners and shows the amount dialog with the user's name in place of {s}.
     */
    private fun applyPurchase(kind: String, data: UserProfileData, value: Double) {
        when(kind) {
            "balance" -> {
                G.userProfile = data
                Couple.getInstance().dispatch(CoupleEvents.profileInfoEvent, null)

                MoneyDialogFragment.create().showDialog(
                    GlobalHelper.ratioToPercentInt(value),
                    G.context.getString(R.string.inapp_purchase_complete).replace("{s}", G.userProfile?.name ?: ""),
                    R.string.ok, null, true, false, true
                )
            }
            "subscription" -> {
                refreshSubscriptions()
            }
        }
    }

    /**
     * Clearing the field lets the next showIndicator create a fresh indicator.
     */
    fun dismissIndicator() {
        indicator?.dismissAllowingStateLoss()
        indicator = null
    }

    /**
     * Does nothing while an indicator is already held, so repeated calls along the chain show just
     * one; it requires a current activity.
     */
    fun showIndicator() {
        if(indicator == null) {
            indicator = CommonIndicator.show(G.activityTracker.currentActivity!!, false)
        }
    }

    fun disposeHelper() {
        if(setupDone) helper?.dispose()
        helper = null
    }

    /**
     * The fragment is looked up before the request, so results go to the instance current at call
     * time, or only to the dialog check if there is none.
     */
    fun refreshSubscriptions() {
        val fragment = SubscriptionsFragment.getCurrentInstance().get()
        NexusAddress.getSubscriptions(G.session, object : OnResultListener<CustomResponse<Array<SubscriptionData>>> {
            override fun onResult(data: CustomResponse<Array<SubscriptionData>>) {
                fragment?.let {
                    val swipeRefresh: SwipeRefreshLayout? = it.view?.findViewById(R.id.uiSwipeRefresh)
                    swipeRefresh?.isRefreshing = false
                }
                // Only an error of 0 with a value updates the list; the empty view is refreshed
                // whatever the outcome.
                if (data.error != null && data.error == 0) {
                    data.value?.let {
                        fragment?.setSubscriptions(it)
                        showUninitializedSubscription(it)
                    }
                }
                fragment?.updateEmptyView()
            }
        }, object : OnResultListener<Throwable> {
            override fun onResult(data: Throwable) {
                if (!Utils.isDestroyedOrDetached(fragment)) return
                fragment?.let {
                    val swipeRefresh: SwipeRefreshLayout? = it.view?.findViewById(R.id.uiSwipeRefresh)
                    swipeRefresh?.isRefreshing = false
                }
            }
        })
    }

    /**
     * Opens a detail dialog for the first subscription whose initialized flag is false. It does so
     * only when the current activity is an AppCompatActivity and no detail dialog is already
     * referenced, and later uninitialized entries wait for another call.
     */
    fun showUninitializedSubscription(subscriptionDatas: Array<SubscriptionData>) {
        val activity: Activity? = G.activityTracker.currentActivity
        if(activity is AppCompatActivity) {
            for(s in subscriptionDatas) {
                if(s.initialized) continue

                if(SubscriptionDetailDialogFragment.getFragmentRef().get() == null) {
                    SubscriptionDetailDialogFragment.newInstance(s.id, 0, s).show(activity.supportFragmentManager, null)
                }
                break
            }
        }
    }

    /**
     * Uses the application context and a button action that does nothing.
     */
    fun showAlert(message: String) {
        OneButtonDialog.showWithMessage(G.context, null, message, R.string.ok, false) { }
    }

}
