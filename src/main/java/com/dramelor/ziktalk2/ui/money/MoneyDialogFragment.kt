/*
 * A dialog that shows an amount, a message and one OK button, with the button's text, click
 * callback and dismissal taken from private fields. Callers fill those fields through showDialog
 * or showInManager, which run the setters before calling show. onViewCreated then copies the
 * fields into the inflated views, so the setters must run before the view is built. The OK button
 * routes clicks to onClick, which forwards them to the stored listener, and the dialog closes
 * itself whenever its host pauses.
 */
package com.dramelor.ziktalk2.ui.money

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import me.grantland.widget.AutofitHelper

class MoneyDialogFragment : DialogFragment(), OnClickListener {
    
    /**
     * The values below are copied into the views only once, in onViewCreated, so changing them
     * after the dialog is shown does not update the screen.
     */
    private var amount = 0
    private var message = ""
    private var buttonText = ""
    private var clickListener: OnClickListener? = null
    private var dismissOnClick: Boolean? = null
    /**
     * Passed straight to View.setVisibility; the default 0 equals View.VISIBLE, so the OK button
     * is shown.
     */
    private var okVisibility = 0
    private var autofitHelper: AutofitHelper? = null
    /**
     * -1 marks that AutofitHelper's own minimum text size is left untouched.
     */
    private var minTextSize = -1
    
    private fun setAmount(amount: Int): MoneyDialogFragment {
        this.amount = amount
        return this
    }
    
    private fun setOkButton(buttonRes: Int, clickListener: OnClickListener?, dismissOnClick: Boolean?): MoneyDialogFragment {
        // Resolves the string through the application-wide G.context rather than the fragment's
        // context, so it works before the fragment is attached.
        buttonText = G.context.getString(buttonRes)
        this.clickListener = clickListener
        this.dismissOnClick = dismissOnClick
        return this
    }
    
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with a null parent because the dialog itself places the fragment's content
        // view.
        return inflater.inflate(R.layout.fragment_money_dialog, null)
    }
    
    override fun onPause() {
        super.onPause()
        // Because the dialog closes on pause, it does not come back after the app returns from the
        // background or the activity is recreated.
        dismiss()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val uiAmount = requireView().findViewById<TextView>(R.id.uiAmount)
        uiAmount.text = amount.toString()
        val uiMessage = requireView().findViewById<TextView>(R.id.activity_two_button_message)
        uiMessage.text = message
        val uiOk = requireView().findViewById<Button>(R.id.uiOk)
        uiOk.text = buttonText
        val uiButton2 = requireView().findViewById<Button>(R.id.uiOk)
        uiButton2.visibility = okVisibility

        // Autofit shrinks the message text to fit its view; the minimum size is only overridden
        // when minTextSize was changed from -1.
        autofitHelper = AutofitHelper.create(requireView().findViewById<TextView>(R.id.activity_two_button_message))
        if (minTextSize != -1 && autofitHelper != null) autofitHelper!!.setMinTextSize(minTextSize.toFloat())

        requireView().findViewById<Button>(R.id.uiOk).setOnClickListener(this)
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to be called before the dialog's content is set, which is why it runs
        // here rather than after onCreateView; it removes the title bar.
        val window = dialog.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }
    
    override fun onClick(v: View?) {
        // Compares by reference with the OK button looked up in the fragment's current view; the
        // listener then receives the fragment's root view rather than the clicked button.
        if (v == view?.findViewById<Button>(R.id.uiOk)) {
            if (clickListener != null) clickListener!!.onClick(view)
            if (dismissOnClick != null) dismiss()
        }
    }
    
    fun setMessageRes(messageRes: Int): MoneyDialogFragment {
        this.message = G.context.getString(messageRes)
        return this
    }
    
    fun setMessage(message: String): MoneyDialogFragment {
        this.message = message
        return this
    }
    
    /**
     * Fills all the fields, then shows the dialog on the fragment manager of whatever activity
     * G.activityTracker reports as current; if that activity is not an AppCompatActivity, the
     * fields are set but nothing is shown.
     */
    fun showDialog(amount: Int, message: String, buttonRes: Int, clickListener: OnClickListener?, dismissOnClick: Boolean?, cancelable: Boolean, onUiThread: Boolean): MoneyDialogFragment {
        
        val runnable = object : Runnable {
            override fun run() {
                setOkButton(buttonRes, clickListener, dismissOnClick)
                setAmount(amount)
                setMessage(message)
                setCancelable(cancelable)
                val ctx = G.activityTracker.currentActivity
                if (ctx is AppCompatActivity) {
                    show(ctx.supportFragmentManager, null)
                }
            }
        }
        
        // With onUiThread the work is handed to Utils.runOnUiThread, so this method may return
        // before the dialog is shown.
        if (onUiThread) {
            Utils.runOnUiThread(runnable)
        } else {
            runnable.run()
        }
        
        return this
    }
    
    companion object {
        fun create(): MoneyDialogFragment {
            return MoneyDialogFragment()
        }
    }
    
    /**
     * Works like showDialog but takes a caller-supplied FragmentManager and a message string
     * resource, and does no thread handling.
     */
    fun showInManager(fragmentManager: FragmentManager, amount: Int, message: Int, buttonRes: Int, clickListener: OnClickListener?, dismissOnClick: Boolean?, cancelable: Boolean): MoneyDialogFragment {
        setOkButton(buttonRes, clickListener, dismissOnClick)
        setAmount(amount)
        setMessageRes(message)
        setCancelable(cancelable)
        show(fragmentManager, null)
        
        return this
    }
}
