/*
 * Shows the duplicate-device notice, whose only button calls MainActivity.startNewTask with the
 * dialog's context and then dismisses the dialog. Callers open it through show.
 */
package com.dramelor.ziktalk2.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.main.MainActivity

class CurrentDeviceDuplicateDialog(
    activity: AppCompatActivity
) : BaseDialog(activity) {

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_current_device_duplicate)
        findViewById<Button>(R.id.dialog_current_device_duplicate_button).setOnClickListener { v: View? ->
            MainActivity.startNewTask(
                context
            )
            // The dismiss comes after startNewTask has been called.
            dismiss()
        }
    }

    companion object {
        fun show(activity: AppCompatActivity) {
            CurrentDeviceDuplicateDialog(activity).show()
        }
    }
}
