/*
 * Provides a title-less DialogFragment that inflates any layout resource and sends every clickable
 * view inside it to one callback. newInstance stores the layout id in the arguments and keeps both
 * lambdas in fields. onCreateView inflates the layout from the arguments. onViewCreated first runs
 * the view-created callback and then wires click routing, so onClick can pass the dialog and the
 * clicked view to the click callback.
 */
package com.dramelor.ziktalk2.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.dramelor.ziktalk2.andre.ZLog

class DialogAutomated : DialogFragment(), View.OnClickListener {
    /**
     * Receives the inflated root once, before click routing is attached.
     */
    private var viewCreatedListener: ((DialogAutomated, View) -> Unit)? = null
    private var clickListener: ((DialogAutomated, View) -> Unit)? = null

    // Recursively routes clicks of every clickable child to this dialog
    private fun attachClickListeners(viewGroup: ViewGroup) {
        // Only children are visited, so the root view itself never gets this listener.
        for (i in 0 until viewGroup.childCount) {
            val childView = viewGroup.getChildAt(i)
            if (childView.isClickable) {
                ZLog.d("DialogAutomated", "findClickables : id=" + childView.id)
                // This replaces any click listener the child already had, including ones set in
                // the view-created callback.
                childView.setOnClickListener(this)
            }
            if (childView is ViewGroup) {
                attachClickListeners(childView)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The arguments must hold ARG_RES, which newInstance provides; without arguments the !!
        // throws.
        return inflater.inflate(arguments!!.getInt("ARG_RES"), null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // dismissAllowingStateLoss closes the dialog even after state has been saved, a point
        // where a plain dismiss would throw.
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (viewCreatedListener != null) viewCreatedListener!!.invoke(this, view)
        // The layout root must be a ViewGroup, or this cast throws.
        attachClickListeners(view as ViewGroup)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title is removed here because window features must be requested before the dialog
        // gets its content.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    fun setClickListener(clickListener: ((DialogAutomated, View) -> Unit)?) {
        this.clickListener = clickListener
    }

    override fun onClick(v: View) {
        if (clickListener != null) clickListener!!.invoke(this, v)
    }

    companion object {
        fun newInstance(
            viewRes: Int,
            clickListener: ((DialogAutomated, View) -> Unit),
            viewCreatedListener: ((DialogAutomated, View) -> Unit)
        ): DialogAutomated {
            // The layout id travels in the arguments Bundle, while the two callbacks are kept only
            // in fields.
            val instance = DialogAutomated()
            val b = Bundle()
            b.putInt("ARG_RES", viewRes)
            instance.arguments = b
            instance.setClickListener(clickListener)
            instance.viewCreatedListener = viewCreatedListener
            return instance
        }
    }
}
