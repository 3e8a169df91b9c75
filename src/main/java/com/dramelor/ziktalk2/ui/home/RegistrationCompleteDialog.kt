/*
 * Shows a dialog after registration: it inflates the completion layout, highlights the message
 * text through TextViewUtils.applyZikHighlight, and dismisses itself when the get-started button
 * is tapped. newInstance returns a plain instance with no arguments.
 */
package com.dramelor.ziktalk2.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.utils.TextViewUtils

class RegistrationCompleteDialog : DialogFragment() {

  companion object {

    fun newInstance() =
      RegistrationCompleteDialog()

  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.dialog_register_complete, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // This runs in onViewCreated because requireView throws before the view exists.
    TextViewUtils.applyZikHighlight(requireView().findViewById<TextView>(R.id.tvRegCompleteMessage))

    requireView().findViewById<Button>(R.id.btnGetStarted).setOnClickListener {
      dismiss()
    }
  }

}
