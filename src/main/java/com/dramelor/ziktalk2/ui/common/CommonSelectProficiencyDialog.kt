/*
 * A dialog that asks the user for a proficiency level and reports it as an integer, 1 for Basic up
 * to 5 for Native. The callback can be given to the constructor or to show. Each level button
 * calls it once and then dismisses the dialog. The background button only dismisses, so closing
 * the dialog that way reports nothing.
 */
package com.dramelor.ziktalk2.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.dialog.BaseDialog

class CommonSelectProficiencyDialog(context: Context, val onSelectedListener: (Int) -> Unit) : BaseDialog(context) {
    companion object {
        fun show(context: Context, onSelectedListener: (Int) -> Unit) {
            CommonSelectProficiencyDialog(context, onSelectedListener).show()
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content must be set before the findViewById calls below, which would otherwise find
        // no buttons.
        setContentView(R.layout.dialog_common_select_proficiency)
        findViewById<Button>(R.id.uiProficiencyBasic).setOnClickListener {
            onSelectedListener(1)
            dismiss()
        }
        findViewById<Button>(R.id.uiProficiencyIntermediate).setOnClickListener {
            onSelectedListener(2)
            dismiss()
        }
        findViewById<Button>(R.id.uiProficiencyConversational).setOnClickListener {
            onSelectedListener(3)
            dismiss()
        }
        findViewById<Button>(R.id.uiProficiencyFluent).setOnClickListener {
            onSelectedListener(4)
            dismiss()
        }
        findViewById<Button>(R.id.uiProficiencyNative).setOnClickListener {
            onSelectedListener(5)
            dismiss()
        }
        findViewById<Button>(R.id.fragment_common_select_proficiency_dialog_button_background).setOnClickListener {
            dismiss()
        }
    }
}
