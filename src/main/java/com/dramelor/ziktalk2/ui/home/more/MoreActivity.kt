/*
 * Builds the More screen: a profile header, a menu list, and register and login buttons shown only
 * to guests. onCreate registers a Couple listener for profile info events, wires item clicks, and
 * then calls buildItems and updateProfile. The listener reruns updateProfile whenever the event
 * fires, and onDestroy removes it. Menu entries live in infos, and clicks are resolved by
 * comparing an entry's title with localized string resources, so the titles set in buildItems and
 * the ones matched in the click handler must come from the same strings.
 */
package com.dramelor.ziktalk2.ui.home.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.core.view.isVisible
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.ui.SettingsActivity
import com.dramelor.ziktalk2.ui.SupportActivity
import com.dramelor.ziktalk2.ui.WebViewActivity
import com.dramelor.ziktalk2.ui.activity.BaseActivity
import com.dramelor.ziktalk2.ui.callHistory.CallHistoryActivity
import com.dramelor.ziktalk2.ui.coupon.CouponActivity
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import com.dramelor.ziktalk2.ui.main.MainActivity
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.profileEdit.ProfileEditActivity
import com.dramelor.ziktalk2.ui.statusMessage.StatusMessageActivity
import com.dramelor.ziktalk2.ui.subscription.SubscriptionsActivity
import com.dramelor.ziktalk2.utils.NameUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_home_more.*

class MoreActivity : BaseActivity(), View.OnClickListener {
  private lateinit var listView: ListView

  // Backs the list adapter; click positions index straight into it, so it must match what the
  // adapter shows.
  private val infos = ArrayList<MoreInfo>()
  // Kept so that onDestroy can remove the same instance it registered; null means nothing is
  // registered.
  private var profileUpdateListener: Couple.Listener? = null

  companion object {
    fun newIntent(context: Context) = Intent(context, MoreActivity::class.java)
  }

  // True when the list is non-empty and its last item is not a separator.
  private fun endsWithSeparator(): Boolean {

    val size = this.infos.size

    return size > 0 && this.infos[this.infos.size - 1] !is MoreSeparatorInfo
  }

  fun updateProfile() {

    ZLog.d("MoreFragment", "onProfileUpdate")

    // Without a stored profile, the image, name and status are left unchanged and only the guest
    // toggles below run.
    G.userProfile?.let {
      Glide.with(G.context).apply {
        applyDefaultRequestOptions(
          RequestOptions()
            .placeholder(R.drawable.nobody_64dp)
        )
        load(it.profileImg).into(this@MoreActivity.uiProfileImage.photo)
      }
      // The name is force-unwrapped, so a profile with a null name throws here.
      NameUtils.setNameOnTextView(
        this@MoreActivity.uiName,
        it.name!!,
        it.foreignName
      )

      // A null or empty status shows a prompt asking the user to enter one.
      this@MoreActivity.uiStatusMessage.text =
        if (it.stsMsg == null || it.stsMsg!!.isEmpty())
          G.context.getString(R.string.please_enter_status_message)
        else
          it.stsMsg
    }

    // Guest mode swaps the header variant and shows the bottom register and login bar.
    val guest = G.isGuest()

    this.uiHeaderGuest.isVisible = guest
    this.uiHeaderNormal.isVisible = !guest

    this.uiBottomGuest.isVisible = guest

  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_home_more)

    // Registers at most once per instance, which pairs with the removal in onDestroy.
    if (this.profileUpdateListener == null)
      this.profileUpdateListener =
        object : Couple.Listener {
          override fun onEvent(data: Any?) {
            updateProfile()
          }
        }.also {
          Couple.getInstance()
            .addListener(
              CoupleEvents.INSTANCE.profileInfoEvent,
              it,
              true,
            )
        }

    this.listView = findViewById(R.id.activity_home_more_list)

    this.listView.setOnItemClickListener { _, _, position, _ ->
      infos[position].let {
        if (it is MoreTitleValueInfo) {
          // The title text is the key: the edit-profile, my-profile and recent entries use start
          // helpers, while the rest build an intent that is started only when a title matched.
          when (val uid = it.getTitle().toString()) {
            getString(R.string.edit_user_profile) ->
              ProfileEditActivity.start(this@MoreActivity)
            getString(R.string.view_my_profile) ->
              PersonProfileActivity.start(this@MoreActivity, G.userId)
            getString(R.string.recent) ->
              CallHistoryActivity.start(this@MoreActivity)
            else -> {
              when (uid) {
                getString(R.string.subscription_ticket) -> Intent(this@MoreActivity, SubscriptionsActivity::class.java)
                getString(R.string.FAQ) -> WebViewActivity.createIntent(this@MoreActivity, "https://help.example/faq", getString(R.string.FAQ))
                getString(R.string.coupon) -> Intent(this@MoreActivity, CouponActivity::class.java)
                getString(R.string.settings) -> Intent(this@MoreActivity, SettingsActivity::class.java)
                getString(R.string.support) -> Intent(this@MoreActivity, SupportActivity::class.java)
                else -> null
              }?.let { screenIntent -> startActivity(screenIntent) }
            }
          }
        }
      }
    }
    // buildItems must come after listView is assigned because it sets the adapter on it.
    buildItems()

    updateProfile()

    this.uiProfileImage.setOnClickListener(this)
    this.uiStatusMessageTouch.setOnClickListener(this)
    this.uiBottomGuestRegister.setOnClickListener(this)
    this.uiBottomGuestLogin.setOnClickListener(this)
  }

  fun buildItems() {

    // Clearing first lets buildItems run again without duplicating entries.
    this.infos.clear()

    // Guests get only settings, support and FAQ; other users also see the profile, recent,
    // subscription and coupon entries above them.
    if (!G.isGuest()) {
      this.infos.apply {
        add(MoreTitleValueInfo(G.context.getString(R.string.view_my_profile), "", "", ""))
        add(MoreSeparatorShortInfo())
        add(MoreTitleValueInfo(G.context.getString(R.string.edit_user_profile), "", "", ""))
        // Adds a full separator only when the last entry is not already a MoreSeparatorInfo, so
        // two full separators never stack.
        if (endsWithSeparator()) add(MoreSeparatorInfo())
        add(MoreTitleValueInfo(G.context.getString(R.string.recent), "", "", ""))
        if (endsWithSeparator()) add(MoreSeparatorInfo())
        add(MoreTitleValueInfo(G.context.getString(R.string.subscription_ticket), "", "", ""))
        add(MoreSeparatorShortInfo())
        add(MoreTitleValueInfo(G.context.getString(R.string.coupon), "", "", ""))
        if (endsWithSeparator()) add(MoreSeparatorInfo())
      }
    }

    this.infos.apply {
      add(MoreTitleValueInfo(G.context.getString(R.string.settings), "", "", ""))
      add(MoreSeparatorShortInfo())
      add(MoreTitleValueInfo(G.context.getString(R.string.support), "", "", ""))
      add(MoreSeparatorShortInfo())
      add(MoreTitleValueInfo(G.context.getString(R.string.FAQ), "", "", ""))
    }

    // A new adapter is set on every build so the list reflects the current infos.
    this.listView.adapter = MoreInfoListAdapter(this, this.infos)

  }

  override fun onClick(view: View) {

    when (view) {
      this.uiProfileImage ->
        ProfileEditActivity.start(this)
      this.uiStatusMessageTouch ->
        startActivity(Intent(this, StatusMessageActivity::class.java))
      // Register and login both lead to MainActivity.
      this.uiBottomGuestRegister,
      this.uiBottomGuestLogin ->
        MainActivity.start(this)
    }

  }

  override fun onDestroy() {

    // Unregisters the listener so profile events stop calling updateProfile on the destroyed
    // activity.
    if (this.profileUpdateListener != null) {
      Couple.getInstance().removeListener(
        CoupleEvents.INSTANCE.profileInfoEvent,
        this.profileUpdateListener,
      )
      this.profileUpdateListener = null
    }

    super.onDestroy()
  }

}
