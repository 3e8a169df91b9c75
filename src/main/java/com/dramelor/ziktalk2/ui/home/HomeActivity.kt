/*
 * Runs the main tabbed home screen. onCreate first asks for the welcome or notice dialog, a
 * one-time protected-apps prompt and, after registration, a completion dialog. It then inflates
 * the binding, wires the tab strip and ViewPager to each other, and loads the profile image and
 * balance header. A Couple listener registered in onCreate reloads profile and balance on profile
 * events, and onDestroy removes it. The online switch never toggles itself: it opens a
 * confirmation dialog, whose answer calls the server, and only a success reply repaints the switch
 * through updateOnlineStatus.
 */
package com.dramelor.ziktalk2.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Process
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.databinding.ActivityHomeBinding
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalWallet
import com.dramelor.ziktalk2.global.GlobalWalletZikBalance
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.apiImpl.NexusNew
import com.dramelor.ziktalk2.nexus.callback.DelayCallHelper
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.activity.BaseActivity
import com.dramelor.ziktalk2.ui.chat.list.ChatRoomListModel
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.NoticeDialog
import com.dramelor.ziktalk2.ui.dialog.OneButtonDialog
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import com.dramelor.ziktalk2.ui.home.more.MoreActivity
import com.dramelor.ziktalk2.ui.home.tabs.ZikTabType
import com.dramelor.ziktalk2.ui.home.tabs.ZikTabView
import com.dramelor.ziktalk2.ui.money.MoneyDialogFragment
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.IOException
import java.lang.reflect.InvocationTargetException

/**
 * The activity is its own click listener, so every view registered in onCreate goes through
 * onClick, which tells them apart by view identity.
 */
class HomeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set on the first back press and cleared by the timer after 3000 ms; a second press while it
     * is true really exits.
     */
    private var exitPending = false
    /**
     * Kept in a field so the timer's own onFinish can reach and cancel it.
     */
    private var exitTimer: CountDownTimer? = null
    /**
     * Stays null until setupTabs runs, which is why other methods reach the adapter only through
     * safe calls.
     */
    private var pagerAdapter: SectionsPagerAdapter? = null
    /**
     * Null means no registration. onCreate registers only when it is null and onDestroy nulls it
     * after removal, so this instance holds at most one registration at a time.
     */
    private var couplelListener: Couple.Listener? = null
    private lateinit var binding: ActivityHomeBinding
    private lateinit var zikTabView: ZikTabView
    /**
     * Built in setupTabs around updateBalanceOnTop with the value 500, and used only when the
     * wallet tab is chosen.
     */
    private lateinit var balanceUpdateHelper: DelayCallHelper

    /**
     * Tries to get user serial number.
     * Returns the user serial number, or empty String if it couldn't be obtained.
     */
    private fun getUserSerialNumber(): String {
        // Stays empty when the user service is missing or when any of the four caught reflection
        // exceptions is thrown.
        var userSerial = ""
        try {
            val userManager = getSystemService(USER_SERVICE)
            if (userManager != null) {
                // Reflective call to userManager.getSerialNumberForUser(myUserHandle)
                val myUserHandle =
                    Process::class.java.getMethod("myUserHandle", *arrayOfNulls(0))
                        .invoke(Process::class.java, *arrayOfNulls(0))
                // The method is looked up by the runtime class of the handle that
                // Process.myUserHandle returned, called reflectively with no arguments.
                val getSerialNumberForUser = userManager.javaClass.getMethod(
                    "getSerialNumberForUser",
                    myUserHandle!!::class.java
                )
                val result = getSerialNumberForUser.invoke(userManager, myUserHandle)
                // The boxed Long result becomes its decimal text, so 0 gives "0".
                userSerial = java.lang.Long.valueOf(result as Long).toString()
            }
        } catch (ignored: NoSuchMethodException) {
        } catch (ignored: IllegalArgumentException) {
        } catch (ignored: InvocationTargetException) {
        } catch (ignored: IllegalAccessException) {
        }
        return userSerial
    }

    /**
     * A progress indicator is shown while activateTicket runs with the session. Only a reply whose
     * error is 0 repaints the status as 3 without animation. The message color turns muted at
     * once, before and whatever the reply.
     */
    private fun disablePublicCalls() {
        val indicator: CommonIndicator = CommonIndicator.show(this, false)
        NexusAddress.activateTicket(
            G.session,
            OnResultListener<ResponseBase> { result ->
                indicator.dismiss()
                // Non-zero error codes leave the switch alone. Failures reach the error listener
                // passed as the last argument, which also receives the indicator.
                if (result.error == 0) {
                    updateOnlineStatus(3, false)
                }
            },
            G.createErrorListener(this, indicator)
        )
        binding.messageText.setTextColor(ContextCompat.getColor(this, R.color.font_dark_sub))
    }

    /**
     * Mirror of disablePublicCalls. It calls sendTicketPing, repaints status 1 on error 0, and
     * sets the online color straight away.
     */
    private fun enablePublicCalls() {
        val indicator: CommonIndicator = CommonIndicator.show(this, false)
        NexusAddress.sendTicketPing(
            G.session,
            OnResultListener<ResponseBase> { result ->
                indicator.dismiss()
                if (result.error == 0) {
                    updateOnlineStatus(1, false)
                }
            },
            G.createErrorListener(this, indicator)
        )
        binding.messageText.setTextColor(ContextCompat.getColor(this, R.color.online))
    }

    /**
     * Launches the protect screen through a shell am start for the current user serial. An
     * IOException from exec is swallowed, so a failed launch shows nothing.
     */
    private fun openHuaweiProtectSettings() {
        try {
            val cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity" +
                    " --user " + getUserSerialNumber()
            Runtime.getRuntime().exec(cmd)
        } catch (ignored: IOException) {
        }
    }

    /**
     * Runs at most until the skip flag is set. When the target activity resolves, it shows an
     * alert with a "do not show again" box. When it does not resolve, it sets the flag itself so
     * later launches stop checking.
     */
    private fun showHuaweiProtectedAppsAlert() {
        val sp: SharedPreferences = getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE)
        val skipMessage = sp.getBoolean("skipProtectedAppsMessage", false)
        if (!skipMessage) {
            val spe: SharedPreferences.Editor = sp.edit()
            val intent = Intent()
            intent.setClassName(
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"
            )
            if (isIntentResolvable(intent)) {
                val dontShowAgain = AppCompatCheckBox(this)
                dontShowAgain.setText(R.string.do_not_show_again)
                // The flag is written on every toggle, not when the dialog closes, so ticking the
                // box and then pressing cancel still suppresses later prompts.
                dontShowAgain.setOnCheckedChangeListener { _, isChecked ->
                    spe.putBoolean("skipProtectedAppsMessage", isChecked)
                    spe.apply()
                }
                val alertBuilder = AlertDialog.Builder(this)
                alertBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                alertBuilder.setTitle(R.string.huawei_protected_apps)
                alertBuilder.setMessage(getString(R.string.enable_protected_apps))
                alertBuilder.setView(dontShowAgain)
                // The positive button goes through the shell launch above rather than starting the
                // resolved intent.
                alertBuilder.setPositiveButton(R.string.protected_apps) { _, _ ->
                    openHuaweiProtectSettings()
                }
                alertBuilder.setNegativeButton(android.R.string.cancel, null)
                alertBuilder.show()
            } else {
                // skip this message, user has no settings for it
                spe.putBoolean("skipProtectedAppsMessage", true)
                spe.apply()
            }
        }
    }

    /**
     * When the stored gem count is positive, the money dialog shows it and opens the notice dialog
     * from its callback. Otherwise the notice is shown directly. For example, 50 shows the money
     * dialog once, and after the reset the next onCreate goes straight to the notice.
     */
    private fun showWelcomeDialog() {
        val deltaGems = G.welcomeGems
        if (deltaGems > 0) {
            MoneyDialogFragment.create().showInManager(
                supportFragmentManager,
                G.welcomeGems,
                R.string.welcome_free_gems,
                R.string.ok,
                { NoticeDialog.showOnce(this) }, true, false
            )
            // Zeroed right after the dialog is requested, so a recreated activity does not grant
            // the welcome display twice.
            G.welcomeGems = 0
        } else {
            NoticeDialog.showOnce(this)
        }
    }

    /**
     * NexusNew is initialized before the adapter is built. The first tab callback moves the pager
     * to the tapped position. The second gets the previous and new types: tapping FEED again
     * scrolls the feed to the top, and choosing WALLET asks for a throttled balance refresh.
     */
    private fun setupTabs() {
        NexusNew.initialize()
        pagerAdapter = SectionsPagerAdapter(this)
        binding.viewPager.adapter = pagerAdapter

        zikTabView = binding.tabView
        balanceUpdateHelper = DelayCallHelper(zikTabView, { updateBalanceOnTop() }, 500)
        zikTabView.setTabListeners(
            { position -> binding.viewPager.currentItem = position },
            { previousType, tabType ->
                if (tabType == ZikTabType.FEED && previousType == ZikTabType.FEED) {

                    pagerAdapter?.feedListView?.scrollToTop()
                }

                // 월렛 탭 클릭 하면 잔액을 갱신 한다.
                if (tabType == ZikTabType.WALLET) {
                    balanceUpdateHelper.callThrottled()
                }
            }
        )
        zikTabView.setLogined(G.isLoggedIn())
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Both tab taps (through currentItem) and swipes end up here, so the highlighted
                // tab always follows the pager. ZikTabType.fromCode must map each page position to
                // its matching tab type.
                zikTabView.setType(ZikTabType.fromCode(position))
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // The chat badge starts cleared at 0 and is later set through selectChatTab.
        zikTabView.setAlarm(ZikTabType.CHAT, 0)
    }

    /**
     * Counts only activities that accept the default category. True when at least one matches.
     */
    private fun isIntentResolvable(intent: Intent): Boolean {
        val packages = packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        return packages.size > 0
    }

    /**
     * Returns early if a dialog with the same tag is already attached, so a recreated activity
     * that still carries the register extra does not stack a second dialog.
     */
    private fun showRegistrationCompleteDialog() {
        val TAG = RegistrationCompleteDialog::class.java.name
        val ft = supportFragmentManager.beginTransaction()
        val prevDialog = supportFragmentManager.findFragmentByTag(TAG)
        if (prevDialog != null) return
        RegistrationCompleteDialog.newInstance().show(ft, TAG)
    }

    /**
     * Statuses 1 and 2 count as on and every other value as off. With isSwitchAnimation true it
     * uses setCheckedImmediately and reveals firstGroup; otherwise it assigns isChecked. For
     * example, 3 gives isOn false, so both branches fall through to the muted color, while 1 sets
     * the online color and returns early.
     */
    private fun updateOnlineStatus(onlineStatus: Byte, isSwitchAnimation: Boolean) {
        binding.profileImage.setOnlineStatusMarkImageBy(onlineStatus)
        val isOn = onlineStatus == 1.toByte() || onlineStatus == 2.toByte()
        if (isSwitchAnimation) {
            binding.switchButton.setCheckedImmediately(isOn)
            binding.firstGroup.visibility = View.VISIBLE
            if (isOn) {
                binding.messageText.setTextColor(ContextCompat.getColor(this, R.color.online))
                return
            }
        } else {
            binding.switchButton.isChecked = isOn
            if (isOn) {
                binding.messageText.setTextColor(ContextCompat.getColor(this, R.color.online))
                return
            }
        }
        binding.messageText.setTextColor(ContextCompat.getColor(this, R.color.font_dark_sub))
    }

    /**
     * Does nothing without a profile. It hides the balance group and shows the spinner until the
     * updateBalanceOnTop callback reverses both.
     */
    private fun loadProfileAndBalance() {
        val profile = G.userProfile ?: return
        binding.secondGroup.visibility = View.INVISIBLE
        binding.progressBar.visibility = View.VISIBLE
        Glide.with(this).applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
            .load(profile.profileImg).into(binding.profileImage.photo)
        updateBalanceOnTop()
    }

    /**
     * The callback writes the balance with Double.toString, so 12.5 shows "12.5" and 10000000.0
     * shows "1.0E7". It then swaps the spinner for the balance group and refreshes the wallet page
     * if the adapter has one.
     */
    fun updateBalanceOnTop() {
        val gwz: GlobalWalletZikBalance = GlobalWallet.getInstance().zikBalance
        gwz.requestBalance { balance: Double ->
            binding.footerText.text = balance.toString()
            binding.progressBar.visibility = View.GONE
            binding.secondGroup.visibility = View.VISIBLE
            pagerAdapter?.walletView?.refresh()
        }
    }

    /**
     * Sets only the chat badge count; the selected page does not change.
     */
    fun selectChatTab(alarm: Int) {
        binding.tabView.setAlarm(ZikTabType.CHAT, alarm)
    }

    /**
     * After super, the result is forwarded to every fragment currently attached to the support
     * fragment manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ZLog.d("HomeActivity", "onActivityResult : requestCode=$requestCode, resultCode=$resultCode")
        for (fragment in supportFragmentManager.fragments) {
            fragment?.onActivityResult(requestCode, resultCode, data)
        }

        pagerAdapter?.let {
            for (cl in it.views) {
            }
        }
    }

    /**
     * The timer's duration and interval are both 3000 ms, so it does nothing until onFinish clears
     * the flag. A back press inside that window calls super and leaves.
     */
    override fun onBackPressed() {
        if (!exitPending) {
            exitPending = true
            exitTimer = object : CountDownTimer(3000, 3000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    exitPending = false
                    exitTimer!!.cancel()
                }
            }.start()
            Toast.makeText(G.context, R.string.app_exit_confirm, Toast.LENGTH_LONG).show()
        } else {
            // 정상적으로 종료
            super.onBackPressed()
        }
    }

    /**
     * A profile image tap opens the user's own profile page and is ignored when no profile is
     * loaded. A tap on imageView opens the More screen.
     */
    override fun onClick(view: View?) {
        if (view == binding.profileImage) {
            val profile = G.userProfile ?: return
            PersonProfileActivity.start(this, profile.id)
        } else {
            if (view == binding.imageView) {
                startActivity(MoreActivity.newIntent(this))
            }
        }
    }

    /**
     * The dialog requests come before setContentView because they use only the fragment manager
     * and preferences, not the binding. setupTabs must run before loadProfileAndBalance, since the
     * balance callback reaches into the adapter.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showWelcomeDialog()
        showHuaweiProtectedAppsAlert()
        GlobalHelper.checkPlayServices(this)
        if (intent.getBooleanExtra("extra_is_register", false)) {
            showRegistrationCompleteDialog()
        }
        binding = ActivityHomeBinding.inflate(layoutInflater)
        val rootView: View = binding.root
        setContentView(rootView)
        setupTabs()
        loadProfileAndBalance()
        // The guard keeps a second listener from being added if onCreate runs again on this same
        // instance.
        if (couplelListener == null) {
            couplelListener = object : Couple.Listener {
                override fun onEvent(data: Any?) {
                    loadProfileAndBalance()
                }
            }
            Couple.getInstance().addListener(CoupleEvents.INSTANCE.profileInfoEvent, couplelListener!!, true)
        }
        binding.firstGroup.visibility = View.VISIBLE
        // Only ACTION_UP acts, and returning true consumes every touch, so the switch never flips
        // by itself. isChecked therefore still shows the state before the tap, and it changes only
        // after a server success.
        binding.switchButton.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) if (!binding.switchButton.isChecked) {
                var tutorTipsDesc: CharSequence?
                val tutorTipsDescBuilder = SpannableStringBuilder()
                // 공개 전화 상세 설명 추가
                val pubCallDesc = getString(R.string.public_call_on_desc)
                tutorTipsDescBuilder.append(pubCallDesc)

                // 튜터 전화 상세 설명 추가
                val profile = G.userProfile
                // The tutor paragraph is added only when the user type is not 5 and the converted
                // rate is above zero. Its "{s}" placeholder is replaced by the rate formatted with
                // formatDecimal1.
                val rate: Double =
                    GlobalHelper.ratioToPercent(
                        profile?.minuteRateOrig
                    )
                if (!G.isUserType(G.userProfile?.type, 5) && rate > 0) {
                    tutorTipsDescBuilder.append("\n\n")
                    val tutorAllowCallDescExt = getString(R.string.call_desc_for_tutor)
                    val strRate = G.formatDecimal1.format(rate)
                    tutorTipsDesc =
                        tutorAllowCallDescExt.replace("{s}", strRate) + "\n"
                    val ss = SpannableString(tutorTipsDesc)
                    // The color span covers the whole tutor paragraph, trailing newline included,
                    // and leaves the public-call text before it uncolored.
                    ss.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(this, R.color.color_main)
                        ), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tutorTipsDescBuilder.append(ss)
                }

                // Dialog 생성
                TwoButtonDialog.showDialogWithListeners(this, null,
                    tutorTipsDescBuilder, R.string.answer_yes, R.string.answer_no,
                    {
                        // Only the yes button acts; no leaves the switch and server state
                        // unchanged.
                        enablePublicCalls()
                    },
                    {
                    }
                )
            } else {
                // Turning off has no choice to make: the single OK button always calls
                // disablePublicCalls. The "{more}" token in the text is swapped for the settings
                // mark, sized from the 16dp font dimension with 0.75f passed as the scale
                // argument.
                val tipsDesc = getString(R.string.public_call_off_desc)
                val imgSize =
                    resources.getDimensionPixelSize(R.dimen.font_size_16dp)
                val tipsSpannable = GlobalHelper.makeImageSpannable(
                    tipsDesc,
                    "{more}",
                    R.drawable.settings_mark,
                    imgSize,
                    0.75f,
                    ContextCompat.getColor(
                        this,
                        R.color.color_main
                    )
                )
                OneButtonDialog.showWithSpannable(
                    this,
                    null,
                    tipsSpannable,
                    R.string.ok,
                    false
                ) { disablePublicCalls() }
            }
            // Consuming the event here is what keeps the switch from toggling on its own.
            true
        }

        // Guests see only the title text. Signed-in users get the content layout and a second
        // profile image load with the same placeholder.
        if (G.isGuest()) {
            binding.titleText.visibility = View.VISIBLE
            binding.contentLayout.visibility = View.INVISIBLE
        } else {
            val profile = G.userProfile
            Glide.with(this).applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
                .load(profile?.profileImg).into(binding.profileImage.photo)
            binding.titleText.visibility = View.INVISIBLE
            binding.contentLayout.visibility = View.VISIBLE
        }
        binding.contentLayout.setOnClickListener(this)
        binding.profileImage.setOnClickListener(this)
        binding.secondGroup.setOnClickListener(this)
        binding.imageView.setOnClickListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home_menu, menu)
        return true
    }

    /**
     * Closes the chat room list model and removes the profile listener, so later profile events do
     * not reach this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        ChatRoomListModel.close()
        couplelListener?.let {
            Couple.getInstance().removeListener(CoupleEvents.INSTANCE.profileInfoEvent, it)
            couplelListener = null
        }
        ZLog.d("HomeActivity", "onDestroy : " + System.identityHashCode(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_settings) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The pager position is saved under "currentTab" after super has filled outState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        ZLog.e("HomeActivity", "onSaveInstanceState")
        super.onSaveInstanceState(outState)
        outState.putInt("currentTab", binding.viewPager.currentItem)
    }

    companion object {
        /**
         * NEW_TASK plus CLEAR_TASK lets this start from a non-activity context and makes Home the
         * only activity in a fresh task. The register extra decides whether onCreate shows the
         * completion dialog.
         */
        fun startHome(context: Context, isRegisterAction: Boolean) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("extra_is_register", isRegisterAction)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }

        /**
         * The fade transition is set right after startActivity, so it applies to this switch into
         * Home; this path sets no register extra.
         */
        fun startHomeWithAnimation(context: AppCompatActivity) {
            context.startActivity(Intent(context, HomeActivity::class.java))
            context.overridePendingTransition(
                R.anim.anim_alpha_in_enter,
                R.anim.anim_alpha_out_exit
            )
        }
    }
}
