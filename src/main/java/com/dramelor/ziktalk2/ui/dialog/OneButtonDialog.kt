/*
 * Builds a one-button dialog from a title, a spannable message and a button label, hiding the
 * title or message view when its value is null. The companion factories turn resource ids or plain
 * strings into these values, default the label to answer_yes, and show the dialog. A single
 * cancelable flag controls both the back key and a tap on the background. The main button runs the
 * callback and then dismisses.
 */
package com.dramelor.ziktalk2.ui.dialog

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dramelor.ziktalk2.R

class OneButtonDialog(
    context: Context,
    private val title: String?,
    private val message: SpannableString?,
    private val buttonRes: String,
    private val callback: (() -> Unit)?,
    private val cancelable: Boolean) : BaseDialog(context) {

    /**
     * The back key closes the dialog only when it is cancelable; otherwise the press is ignored.
     */
    override fun onBackPressed() {
        if (cancelable) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_one_button_hyob)

        // Only null hides the view. showWithResources always passes a string, so a missing title
        // resource leaves the view shown with empty text.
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

        // A background tap only dismisses the dialog; the callback is not run.
        if (cancelable) {
            findViewById<Button>(R.id.dialog_one_button_hyob_button_background).setOnClickListener { dismiss() }
        }

        findViewById<Button>(R.id.dialog_one_button_hyob_button).text = buttonRes
        // The callback runs before dismiss, so it fires only on this button and not on back or
        // background closes.
        findViewById<Button>(R.id.dialog_one_button_hyob_button).setOnClickListener {
            callback?.invoke()
            dismiss()
        }
    }

    companion object {
        /**
         * Ids that are not above zero become an empty string. Callers pass -1 when no id is given;
         * for example, a null titleRes becomes -1 and then "".
         */
        private fun resourceToStringWrapper(context: Context, res: Int) =
            if (res > 0) context.getString(res) else ""

        fun showWithResources(
            context: Context,
            titleRes: Int?,
            messageRes: Int?,
            buttonTextRes: Int? = null,
            cancelable: Boolean = true,
            callback: (() -> Unit)? = null) {

            OneButtonDialog(
                context,
                resourceToStringWrapper(context, titleRes ?: -1),
                SpannableString(resourceToStringWrapper(context, messageRes ?: -1)),
                resourceToStringWrapper(context, buttonTextRes ?: R.string.answer_yes),
                callback,
                cancelable
            ).show()
        }

        /**
         * Unlike the other factories, every argument here must be passed explicitly, with no
         * defaults.
         */
        fun showWithSpannable(
            context: Context,
            title: String?,
            message: SpannableString?,
            buttonTextRes: Int?,
            cancelable: Boolean,
            callback: (() -> Unit)?) {

            OneButtonDialog(
                context,
                title,
                message,
                resourceToStringWrapper(context, buttonTextRes ?: R.string.answer_yes),
                callback,
                cancelable
            ).show()
        }

        fun showWithMessage(
            context: Context,
            title: String?,
            message: String?,
            buttonTextRes: Int? = null,
            cancelable: Boolean = true,
            callback: (() -> Unit)? = null) {

            OneButtonDialog(
                context,
                title,
                message?.let { SpannableString(it) },
                resourceToStringWrapper(context, buttonTextRes ?: R.string.answer_yes),
                callback,
                cancelable
            ).show()
        }
    }
}
