/*
 * Shows a one-button dialog built on the same layout, but with no back-key or background handling
 * in this class. The title, message and button are each hidden when their value is null. The
 * button runs the callback and then dismisses. The companion show() resolves the button label from
 * a resource id before building the dialog.
 */
package com.dramelor.ziktalk2.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dramelor.ziktalk2.R

class OneButtonForceDialog(
    context: Context,
    private val title: String?,
    private val message: String?,
    private val buttonMsg: String?,
    private val callback: (() -> Unit)?) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_one_button_hyob)

        if (title == null) {
            findViewById<TextView>(R.id.dialog_one_button_hyob_button_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.dialog_one_button_hyob_button_title).text = title
        }

        if (message == null) {
            findViewById<TextView>(R.id.dialog_one_button_hyob_button_message).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.dialog_one_button_hyob_button_message).text = message
        }

        // show() always passes a string, so a null buttonMsgRes yields -1, then "", and the button
        // stays visible with empty text instead of hidden.
        if (buttonMsg == null) {
            findViewById<Button>(R.id.dialog_one_button_hyob_button).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.dialog_one_button_hyob_button).text = buttonMsg
        }

        // The listener is attached even when the button is hidden; it only fires if the button is
        // visible.
        findViewById<Button>(R.id.dialog_one_button_hyob_button).setOnClickListener {
            callback?.invoke()
            dismiss()
        }
    }

    companion object {
        /**
         * Ids that are not above zero map to an empty string, so -1 gives "".
         */
        private fun resourceToStringWrapper(context: Context, res: Int) =
            if (res > 0) context.getString(res) else ""

        fun show(
            context: Context,
            title: String?,
            message: String?,
            buttonMsgRes: Int?,
            callback: (() -> Unit)?) {

            OneButtonForceDialog(
                context,
                title,
                message,
                resourceToStringWrapper(context, buttonMsgRes ?: -1),
                callback
            ).show()
        }
    }
}
