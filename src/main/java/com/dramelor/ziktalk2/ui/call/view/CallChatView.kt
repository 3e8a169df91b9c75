/*
 * Overlay that hosts a chat room fragment during a call. setupChatRoom creates or restores the
 * fragment and places it in the holder. initAnimation must run before showing works:
 * setDisplayChatRoom(true) only starts that animation, and its callbacks make the view visible and
 * bring back the keyboard when a draft exists. Hiding sets GONE and dismisses the keyboard.
 * saveChatRoomState stores the fragment under the same key that setupChatRoom reads back.
 */
package com.dramelor.ziktalk2.ui.call.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.TypingPushData
import com.dramelor.ziktalk2.ui.call.animator.CallTranslateAnimation
import com.dramelor.ziktalk2.ui.chat.room.ChatRoomFragment

class CallChatView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private lateinit var backgroundButton: Button
    /**
     * Null until setupChatRoom runs, and each method that uses it checks for that first.
     */
    var mChatRoomFragment: ChatRoomFragment? = null
    private var openAnimation: Animation? = null

    init {
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.view_call_chat, this)
        backgroundButton = findViewById(R.id.view_call_chat_background)
        // Closing by tapping the background does not hide the keyboard, unlike
        // setDisplayChatRoom(false).
        backgroundButton.setOnClickListener { this@CallChatView.visibility = View.GONE }
    }

    fun setDisplayChatRoom(displayChatRoom: Boolean) {
        if (displayChatRoom) {
            // Without a prior initAnimation this does nothing, and visibility is set only inside
            // the animation's callback.
            openAnimation?.let { startAnimation(it) }
        } else {
            visibility = View.GONE
            if (mChatRoomFragment != null) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mChatRoomFragment!!.inputView.windowToken, 0)
            }
        }
    }

    /**
     * The first lambda shows the overlay and then notifies the caller. The second reopens the
     * keyboard and refocuses the input field only when the field already holds text.
     */
    fun initAnimation(openedListener: () -> Unit) {
        openAnimation = CallTranslateAnimation({
            visibility = View.VISIBLE
            openedListener()
        }, {
            if (mChatRoomFragment != null) {
                val inputContainer = mChatRoomFragment!!.inputView
                val tMsg = inputContainer.inputField.text.toString()
                if (tMsg.isNotEmpty()) {
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(2, 0)
                    inputContainer.inputField.requestFocus()
                }
            }
        })
    }

    /**
     * The key must match the one setupChatRoom uses to restore the fragment.
     */
    fun saveChatRoomState(outState: Bundle, supportFragmentManager: FragmentManager) {
        if (mChatRoomFragment != null) {
            supportFragmentManager.putFragment(outState, "chatRoomFragment", mChatRoomFragment!!)
        }
    }

    /**
     * True only when a fragment exists, its room id equals the push's r, and the fragment reports
     * the room as visible.
     */
    fun isTypingForCurrentRoom(typingPushData: TypingPushData): Boolean {
        val fragment = mChatRoomFragment
        if (fragment != null) {
            val info = fragment.roomInfo
            if (info != null && typingPushData.r == info.roomId && fragment.isRoomVisible) {
                return true
            }
        }
        return false
    }

    /**
     * With no saved state a new call-mode fragment is built. Otherwise the saved one is restored,
     * and if that lookup returns null the !! below throws.
     */
    fun setupChatRoom(supportFragmentManager: FragmentManager, savedInstanceState: Bundle?, roomId: String, i: String) {
        mChatRoomFragment = if (savedInstanceState == null) {
            ChatRoomFragment.newInstance(roomId = roomId, isCallMode = true, isCreate = false, bothId = i)
        } else {
            supportFragmentManager.getFragment(savedInstanceState, "chatRoomFragment") as ChatRoomFragment?
        }
        val fragmentTrans = supportFragmentManager.beginTransaction()
        fragmentTrans.replace(R.id.uiHolderChatRoom, mChatRoomFragment!!)
        fragmentTrans.commit()
    }
}
