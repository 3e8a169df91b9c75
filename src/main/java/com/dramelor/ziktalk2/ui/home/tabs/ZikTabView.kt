/*
 * Shows the bottom tab bar, keeps exactly one of its four buttons selected and remembers the
 * choice across restarts. Button taps go through selectType, which calls setType to update the
 * buttons, the global current tab and the stored code, and then notifies the listeners set with
 * setTabListeners. The stored code is read back in initViews when the view is inflated from XML,
 * so the bar starts on the last tab used. The wallet button is shown only while logged in.
 */
package com.dramelor.ziktalk2.ui.home.tabs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R

class ZikTabView : ConstraintLayout {
    private var type: ZikTabType = ZikTabType.FEED
    private lateinit var walletView: ZikTabButtonView
    private lateinit var chatView: ZikTabButtonView
    private lateinit var peopleView: ZikTabButtonView
    private lateinit var feedView: ZikTabButtonView

    private fun initViews() {
        // Inflates the tab bar layout into this view; the four buttons must be found before any
        // listener or setType call uses them.
        inflate(context, R.layout.view_tabbar, this)
        feedView = findViewById(R.id.view_tabbar_button_feed)
        peopleView = findViewById(R.id.view_tabbar_button_people)
        chatView = findViewById(R.id.view_tabbar_button_chat)
        walletView = findViewById(R.id.view_tabbar_button_wallet)
        feedView.setListener { selectType(ZikTabType.FEED) }
        peopleView.setListener { selectType(ZikTabType.PEOPLE) }
        chatView.setListener { selectType(ZikTabType.CHAT) }
        walletView.setListener { selectType(ZikTabType.WALLET) }
        // Restore the last selected tab
        val prefs = context.getSharedPreferences("SHARED_ZIK_TAB", Context.MODE_PRIVATE)
        // Calling setType here also writes the same code back and sets the global tab, but no
        // listener is notified because none can be registered yet.
        setType(ZikTabType.fromCode(prefs.getInt("SHARED_ZIK_TAB", 0)))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    private var indexListener: ((Int) -> Unit)? = null
    private var typeChangeListener: ((ZikTabType, ZikTabType) -> Unit)? = null
    /**
     * The old type is read before setType overwrites it, so the change listener receives, for
     * example, FEED then CHAT; tapping the selected tab again still notifies with both values
     * equal.
     */
    private fun selectType(newType: ZikTabType) {
        val oldType: ZikTabType = type
        setType(newType)
        if (indexListener != null) indexListener!!(newType.getCode())
        if (typeChangeListener != null) typeChangeListener!!(oldType, newType)
    }

    private var logined: Boolean = false
    /**
     * Only hides or shows the wallet button; the selected type is left unchanged even if it is
     * WALLET.
     */
    fun setLogined(value: Boolean) {
        logined = value
        walletView.setVisibility(if (logined) View.VISIBLE else View.GONE)
    }

    /**
     * Selects exactly one button, then records the type in the field, in G.currentTabType and in
     * shared preferences; unlike a tap, it calls no listener.
     */
    fun setType(type: ZikTabType) {
        feedView.setSelected(type == ZikTabType.FEED)
        peopleView.setSelected(type == ZikTabType.PEOPLE)
        chatView.setSelected(type == ZikTabType.CHAT)
        walletView.setSelected(type == ZikTabType.WALLET)
        this.type = type
        G.currentTabType = type
        val prefs = context.getSharedPreferences("SHARED_ZIK_TAB", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt("SHARED_ZIK_TAB", this.type.getCode())
        editor.apply()
    }

    /**
     * A null type matches no branch and changes nothing.
     */
    fun setAlarm(type: ZikTabType?, alarmCount: Int) {
        when (type) {
            ZikTabType.WALLET -> walletView!!.setAlarm(alarmCount)
            ZikTabType.PEOPLE -> peopleView!!.setAlarm(alarmCount)
            ZikTabType.FEED -> feedView!!.setAlarm(alarmCount)
            ZikTabType.CHAT -> chatView!!.setAlarm(alarmCount)
            else -> {
            }
        }
    }

    /**
     * The index listener is called at once with the current code, so the caller learns the
     * restored tab; the change listener is stored after that call and so is not fired now.
     */
    fun setTabListeners(listener: (Int) -> Unit, selectedTypeListener: (ZikTabType, ZikTabType) -> Unit) {
        this.indexListener = listener
        listener(type.getCode())
        this.typeChangeListener = selectedTypeListener
    }
}
