/*
 * Supplies the home screen pager with prebuilt pages: feed, people and chat rooms, plus a wallet
 * page only when logged in. All views are created once in the constructor and kept in views. The
 * pager attaches the stored view in instantiateItem and detaches it in destroyItem, so each page
 * keeps its state between swipes.
 */
package com.dramelor.ziktalk2.ui.home

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.ui.chat.list.ChatRoomListView
import com.dramelor.ziktalk2.ui.feed.list.FeedListView
import com.dramelor.ziktalk2.ui.people.created.PeopleView
import com.dramelor.ziktalk2.ui.wallet.WalletView

class SectionsPagerAdapter(

  activity: HomeActivity

) : PagerAdapter() {

  val views = ArrayList<View>()
  val feedListView =
    FeedListView(activity)
  private val peopleView =
    PeopleView(activity)
  private val chatRoomListView =
    ChatRoomListView(activity)
  /**
   * This is null for logged-out users, so callers must check it before use.
   */
  val walletView =
    if (G.isLoggedIn())
      WalletView(activity)
    else
      null
  init {
    this.views.add(this.feedListView)
    this.views.add(this.peopleView)
    this.views.add(this.chatRoomListView)
    if (G.isLoggedIn())
      this.views.add(this.walletView!!)
  }

  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    container.removeView(obj as View)
  }

  override fun getCount() =
    this.views.size

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val view = this.views[position]
    container.addView(view)
    return view
  }

  override fun isViewFromObject(view: View, obj: Any) =
    view == obj

}
