/*
 * Wraps the chat text box, the send mark and the input-option button in one view, and inflates
 * their layout into itself on construction. Callers read and write the text, switch the send mark
 * and the option button, and raise the keyboard. Edits and taps are passed on through three
 * optional callbacks, and an unset callback makes the event a no-op. Every child is looked up by
 * id at the moment it is used, so nothing is cached between calls.
 */
package com.dramelor.ziktalk2.ui.chat.room.input

import android.content.Context
import android.graphics.PorterDuff
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dramelor.ziktalk2.R

class ChatRoomInputFieldView(context: Context,attrs:AttributeSet?) : ConstraintLayout(context,attrs){
    /**
     * TEXT
     */
    var text:String
    get(){return this.findViewById<EditText>(R.id.uiInput).text.toString()}
    set(value) = this.findViewById<EditText>(R.id.uiInput).setText(value)
    /**
     * TOKEN FOR KEYBOARD
     */
    override fun getWindowToken(): IBinder {
        // Returns the token held by the EditText rather than by this layout.
        return this.findViewById<EditText>(R.id.uiInput).windowToken
    }

    /**
     * BUTTON
     */
    fun setVisibilityInputOption(visibility:Int){
        this.findViewById<Button>(R.id.uiInputOptionTouch).visibility=visibility
        this.findViewById<ImageView>(R.id.uiInputOptionMark).visibility=visibility
    }
    fun setVisualSendMark(isActive:Boolean){
        // Active shows the send drawable tinted color_main, and inactive shows send_disable tinted
        // disable; SRC_IN keeps the drawable's shape and replaces its colours with the tint.
        this.findViewById<ImageView>(R.id.uiSend).setImageResource(if(isActive) R.drawable.send else R.drawable.send_disable)
        this.findViewById<ImageView>(R.id.uiSend).setColorFilter(ContextCompat.getColor(context,if(isActive) R.color.color_main else R.color.disable), PorterDuff.Mode.SRC_IN)
    }
    /**
     * KEYBOARD
     */
    fun showKeyboard(){
        val uiInput=this.findViewById<EditText>(R.id.uiInput)
        // Runs 200 ms later, then forces the soft keyboard up and moves focus to the input.
        uiInput.postDelayed(Runnable {
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)       //강제로 키보드 올리기
            this.findViewById<EditText>(R.id.uiInput).requestFocus()
        },200)
    }
    /**
     * LISTENER
     * (1) FOR TEXT CHANGE
     * (2) FOR BUTTON
     */
    var onTextChangedListener: ((String) -> Unit)? = null
    var onButtonSendListener:(()->Unit)?=null
    var onButtonInputOptionListener:(()->Unit)?=null
    /**
     * INIT UI
     */
    fun initViews(){
        inflate(context, R.layout.fragment_chat_room_input_fields,this)
        //INPUT WATCHER
        this.findViewById<EditText>(R.id.uiInput).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Fires on every change with the full current text, so typing a then b sends "a" then
            // "ab"; the listener is read when the event happens, so it may be set after
            // construction.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    //TRIGGER LISTENER (1)
                    onTextChangedListener?.invoke(s.toString())
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        //BUTTON LISTENER
        this.findViewById<Button>(R.id.uiInputOptionTouch).setOnClickListener {
            onButtonInputOptionListener?.invoke()
        }
        this.findViewById<Button>(R.id.uiSendTouch).setOnClickListener {
            onButtonSendListener?.invoke()
        }
    }

    /**
     * Placed after the listener properties, so they already hold null when the layout and its
     * watchers are set up.
     */
    init {
        initViews()
    }
}
