/*
 * Shows the user's subscriptions in a RecyclerView with swipe-to-refresh, a balance bar and
 * placeholder views for guests and empty lists. The adapter's items list is the only list state:
 * setSubscriptions rebuilds it, updateSubscription replaces one entry, findSubscriptionById
 * searches it, and onSaveInstanceState saves its data entries through Parceler. Loading is started
 * through GlobalShop.refreshSubscriptions, while the list itself is filled only through
 * setSubscriptions. A static weak reference exposes the live instance to other code. A Couple
 * listener for profile events refreshes the balance; it is registered in onViewCreated and removed
 * in onDestroyView.
 */
package com.dramelor.ziktalk2.ui.subscription

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.SubscriptionData
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalShop
import com.dramelor.ziktalk2.ui.common.CommonSpace20dpView
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import com.dramelor.ziktalk2.ui.main.MainActivity
import com.dramelor.ziktalk2.ui.reusable.Bartender
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import com.dramelor.ziktalk2.utils.UIUtils
import org.parceler.Parcels
import java.lang.ref.WeakReference

class SubscriptionsFragment : Fragment(), View.OnClickListener {
    private var rootView: ViewGroup? = null
    /**
     * Created with the fragment rather than the view, so its items survive a view being destroyed
     * and recreated on the same instance.
     */
    private val adapter = SubscriptionsAdapter()

    /**
     * Items are either spacer entries or data entries; setSubscriptions interleaves them.
     */
    open class SubscriptionInfo
    open class SubscriptionSpaceInfo : SubscriptionInfo()
    open class SubscriptionDataInfo(val mData: SubscriptionData) : SubscriptionInfo()

    /**
     * Non-null only between onViewCreated and onDestroyView.
     */
    private var coupleListener: Couple.Listener? = null

    companion object {
        /**
         * Weak so the static field does not keep a destroyed fragment alive; set in onCreate and
         * cleared in onDestroy.
         */
        private var currentInstance : WeakReference<SubscriptionsFragment> = WeakReference(null)

        fun newInstance(): SubscriptionsFragment {
            return SubscriptionsFragment()
        }

        fun getCurrentInstance(): WeakReference<SubscriptionsFragment> {
            return currentInstance
        }
    }

    /**
     * Only a user swipe turns the spinner on; this method never turns it off.
     */
    private fun refreshData(userAction: Boolean) {
        if( userAction ) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeRefresh).isRefreshing = true
        }
        GlobalShop.refreshSubscriptions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("SubscriptionsFragment", "onCreate")
        super.onCreate(savedInstanceState)
        currentInstance = WeakReference(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ZLog.d("SubscriptionsFragment", "onCreateView : ${System.identityHashCode(this)}")
        rootView = inflater.inflate(R.layout.fragment_subscriptions, container, false) as ViewGroup
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        currentInstance.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if( coupleListener != null ) {
            Couple.getInstance().removeListener(CoupleEvents.profileInfoEvent, coupleListener!!)
            coupleListener = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Spacer entries are dropped here because setSubscriptions recreates them on restore.
        val datas = adapter.items
            .filterIsInstance<SubscriptionDataInfo>()
            .map { it.mData }
        // An empty list is not saved, which makes onViewCreated reload instead of restoring.
        if( datas.isNotEmpty() ) outState.putParcelable("datas", Parcels.wrap(datas))
    }

    /**
     * Shows exactly one of three states: guest view for guests, the empty view when there are no
     * subscription entries, otherwise the list. Needs the view to exist.
     */
    fun updateEmptyView() {
        requireView().findViewById<ImageView>(R.id.uiBalloonGuestIcon).setImageResource( UIUtils.getRandomBalloonDrawable() )
        requireView().findViewById<TextView>(R.id.uiBalloonGuestGuideText).setText(R.string.subscription_no_subscriptions_message)
        requireView().findViewById<ImageView>(R.id.uiBalloonNormalIcon).setImageResource( UIUtils.getRandomBalloonDrawable() )
        requireView().findViewById<TextView>(R.id.uiBalloonNormalGuideText).setText(R.string.subscription_no_subscriptions_message)
        // Guests see only the guest container, whatever the list holds.
        if (G.isGuest()) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeRefresh).visibility = View.INVISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.uiContainerEmpty).visibility = View.INVISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.uiContainerGuest).visibility = View.VISIBLE
        } else {
            // After setSubscriptions the list always holds at least one spacer, so emptiness must
            // be judged by data entries rather than by item count.
            if (adapter.items.none { it is SubscriptionDataInfo }) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeRefresh).visibility = View.INVISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.uiContainerEmpty).visibility = View.VISIBLE
            } else {
                requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeRefresh).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.uiContainerEmpty).visibility = View.INVISIBLE
            }
            requireView().findViewById<ConstraintLayout>(R.id.uiContainerGuest).visibility = View.INVISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The null check prevents a second registration while the listener from an earlier
        // onViewCreated is still active.
        if( coupleListener == null ) {
            coupleListener = object: Couple.Listener {
                override fun onEvent(eventData: Any?) {
                    updateBalance()
                }
            }
            Couple.getInstance().addListener(CoupleEvents.profileInfoEvent, coupleListener!!, true)
        }
        // The listener removes itself on its first call, so updateBalance runs once after the
        // first layout pass.
        rootView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Utils.removeGlobalLayoutListener(rootView, this)
                updateBalance()
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.uiSwipeRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A swipe can fire after the fragment is detached; refreshData would then fail at
                // requireView.
                if (!Utils.isDestroyedOrDetached(this@SubscriptionsFragment)) {
                    refreshData(true)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.uiListSubscriptions).apply {
            adapter = this@SubscriptionsFragment.adapter
        }
        requireView().findViewById<RecyclerView>(R.id.uiListSubscriptions).setItemViewCacheSize(4)
        // The layout manager gets 360dp of extra layout space, so rows just off screen are laid
        // out ahead of scrolling.
        requireView().findViewById<RecyclerView>(R.id.uiListSubscriptions).layoutManager = ExtraLinearLayoutManager(requireActivity())
            .apply { withExtraLayoutSpace( Utils.dpToPx(360) ) }
        // Nothing is saved when the list was empty, so load it again in that case
        if (savedInstanceState == null || !savedInstanceState.containsKey("datas")) {
            GlobalShop.refreshSubscriptions()
        } else {
            // Restores the saved list directly instead of calling refreshSubscriptions.
            val datas = Parcels.unwrap<List<SubscriptionData>>(savedInstanceState.getParcelable<Parcelable>("datas")).toTypedArray()
            setSubscriptions(datas)
            GlobalShop.showUninitializedSubscription(datas)
        }
        requireView().findViewById<TextView>(R.id.uiBottomGuestRegister).setOnClickListener(this)
    }

    inner class SubscriptionsViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView)
    inner class SubscriptionsAdapter : RecyclerView.Adapter<SubscriptionsViewHolder>() {
        private var endlessScrollListener: EndlessScrollListener? = null
        /**
         * Any other item class maps to -1, which makes onCreateViewHolder throw.
         */
        private val ITEM_TYPE_SPACE = 0
        private val ITEM_TYPE_SUBSCRIPTION_ITEM = 1

        val items = ArrayList<SubscriptionInfo>()

        override fun getItemCount() = items.size

        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is SubscriptionSpaceInfo -> ITEM_TYPE_SPACE
                is SubscriptionDataInfo -> ITEM_TYPE_SUBSCRIPTION_ITEM
                else -> -1
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionsViewHolder {
            return when (viewType) {
                // activity!! throws if the fragment is detached when a row is created.
                ITEM_TYPE_SPACE -> SubscriptionsViewHolder(CommonSpace20dpView(activity!!))
                ITEM_TYPE_SUBSCRIPTION_ITEM -> SubscriptionsViewHolder(SubscriptionItemView(activity!!))
                else -> throw AssertionError("Wrong Condition!")
            }
        }

        override fun onBindViewHolder(holder: SubscriptionsViewHolder, position: Int) {
            ZLog.d("SubscriptionsFragment", "Adapter.onBindViewHolder : pos=$position")
            if( position < itemCount ) {
                val item = items[position]
                if (item is SubscriptionDataInfo) {
                    (holder.itemView as SubscriptionItemView).bindData(item.mData)
                }
            }
            // Notify the scroll listener shortly before the end of the list is reached
            if( position == itemCount - 5 && endlessScrollListener != null ) {
                endlessScrollListener!!.onScroll(position)
            }
        }
    }

    /**
     * Returns null for a null or empty id; otherwise a linear scan that casts every non-spacer
     * item, so any third item type would throw here.
     */
    fun findSubscriptionById(postShopId: String?): SubscriptionData? {
        if( postShopId == null || postShopId.isEmpty() ) return null
        for( item in adapter.items ) {
            if( item is SubscriptionSpaceInfo ) {
                continue
            } else {
                item as SubscriptionDataInfo
                if (item.mData.id == postShopId) return item.mData
            }
        }
        return null
    }

    /**
     * Replaces only the first entry with a matching id, wrapping the data in a new
     * SubscriptionDataInfo; with no match, nothing changes and the adapter is not notified.
     */
    fun updateSubscription(subscriptionData: SubscriptionData) {
        val items = adapter.items
        val itemsCount = items.size
        for (i in 0 until itemsCount) {
            val item = items[i]
            if (item is SubscriptionSpaceInfo) continue
            if ((item as SubscriptionDataInfo).mData.id == subscriptionData.id) {
                items[i] = SubscriptionDataInfo(subscriptionData)
                adapter.notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * For two entries the list becomes spacer, data, spacer, data, spacer; an empty array leaves
     * one spacer, which updateEmptyView treats as empty.
     */
    fun setSubscriptions(datas: Array<SubscriptionData>) {
        val items = adapter.items
        items.clear()
        items.add(SubscriptionSpaceInfo())
        for (data in datas) {
            items.add(SubscriptionDataInfo(data))
            items.add(SubscriptionSpaceInfo())
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Without a loaded profile the balance text is left unchanged.
     */
    fun updateBalance() {
        val ziktalkUser = G.userProfile
        if (ziktalkUser == null) return

        val uiGemText = requireView().findViewById<Bartender>(R.id.uiBar).findViewById<TextView>(R.id.uiGemText)
        // The balance passes through GlobalHelper.ratioToPercentInt before display.
        uiGemText.text = GlobalHelper.ratioToPercentInt(ziktalkUser.balance).toString()
    }

    /**
     * Only the guest register button is handled; other clicks are ignored.
     */
    override fun onClick(v: View) {
        if (v === requireView().findViewById<View>(R.id.uiBottomGuestRegister)) {
            MainActivity.startNewTask(requireContext())
        }
    }
}
