/*
 * Shows a modal dialog with an optional title, an optional message and two labelled buttons, each
 * of which runs an optional callback and then dismisses the dialog. The constructor takes
 * already-resolved strings, and onCreate binds them to the layout, hiding the title and message
 * views when their text is blank. The companion helpers turn nullable string resource ids into
 * those strings through resolveString, then build the dialog and show it at once. The cancelable
 * flag controls both the back key and the background button, so a non-cancelable dialog closes
 * only through one of the two buttons.
 */
package com.dramelor.ziktalk2.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dramelor.ziktalk2.R
import org.apache.commons.lang3.StringUtils

/**
 * Button labels must already be resolved text, and the listeners may be null, in which case a
 * button only dismisses the dialog.
 */
class TwoButtonDialog(
    context: Context,
    private val title: String?,
    private val message: CharSequence?,
    private val positiveButtonRes: String,
    private val negativeButtonRes: String,
    private val positiveListener: (()->Unit)?,
    private val negativeListener: (()->Unit)?,
    private val cancelable: Boolean = true) : BaseDialog(context) {

    /**
     * When cancelable is false the back key is swallowed, so the dialog stays open.
     */
    override fun onBackPressed() {
        if (cancelable)
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_two_button_hyob)

        // A null title also counts as blank, so the non-null assertion below is reached only with
        // real text.
        if (StringUtils.isBlank(title))
            findViewById<TextView>(R.id.dialog_two_button_hyob_button_title).visibility = View.GONE
        else
            findViewById<TextView>(R.id.dialog_two_button_hyob_button_title).text = title!!

        if (StringUtils.isBlank(message))
            findViewById<TextView>(R.id.dialog_two_button_hyob_button_message).visibility = View.GONE
        else
            findViewById<TextView>(R.id.dialog_two_button_hyob_button_message).text = message!!

        findViewById<Button>(R.id.dialog_two_button_hyob_button_positive).text = positiveButtonRes
        findViewById<Button>(R.id.dialog_two_button_hyob_button_negative).text = negativeButtonRes

        // The background view closes the dialog without calling either listener, and it gets this
        // handler only when cancelable is true.
        if (cancelable) {
            findViewById<Button>(R.id.dialog_two_button_hyob_button_background).apply {
                setOnClickListener { this@TwoButtonDialog.dismiss() }
            }
        }

        findViewById<Button>(R.id.dialog_two_button_hyob_button_positive).apply {
            setOnClickListener {
                // The callback runs before dismiss, so it still executes while the dialog is
                // showing.
                positiveListener?.invoke()
                this@TwoButtonDialog.dismiss()
            }
        }
        findViewById<Button>(R.id.dialog_two_button_hyob_button_negative).apply {
            setOnClickListener {
                negativeListener?.invoke()
                this@TwoButtonDialog.dismiss()
            }
        }
    }

    companion object {
        // Non-positive resource ids resolve to an empty string
        private fun resolveString(context: Context, res: Int): String {
            // Callers map a null id to -1, so the result is an empty string and onCreate hides
            // that view.
            return if (0 < res) context.getString(res) else ""
        }

        /**
         * Only the positive button gets a callback; the negative one just dismisses. A null button
         * id falls back to answer_yes or answer_no, so passing null for every id gives an
         * untitled, message-less yes/no dialog.
         */
        fun showDialogWithResIds(context: Context,
                                 titleRes: Int?,
                                 messageRes: Int?,
                                 positiveRes: Int?,
                                 negativeRes: Int?,
                                 positiveListener: (()->Unit)? = null) {
            TwoButtonDialog(context,
                resolveString(context, titleRes ?: -1),
                resolveString(context, messageRes ?: -1),
                resolveString(context, positiveRes ?: R.string.answer_yes),
                resolveString(context, negativeRes ?: R.string.answer_no),
                positiveListener, null).show()
        }

        /**
         * Same as showDialogWithResIds, but both callbacks are required and neither may be null.
         */
        fun showDialogWithResIdsAndListeners(context: Context,
                                             titleRes: Int?,
                                             messageRes: Int?,
                                             positiveRes: Int?,
                                             negativeRes: Int?,
                                             listenerButtonPositive: () -> Unit,
                                             listenerButtonNegative: () -> Unit) {
            TwoButtonDialog(context,
                resolveString(context, titleRes ?: -1),
                resolveString(context, messageRes ?: -1),
                resolveString(context, positiveRes ?: R.string.answer_yes),
                resolveString(context, negativeRes ?: R.string.answer_no),
                listenerButtonPositive,
                listenerButtonNegative).show()
        }

        /**
         * The title is always hidden, because -1 resolves to an empty string, and the buttons are
         * always answer_yes and answer_no.
         */
        fun showMessageResDialog(context: Context, messageRes: Int?,
                                 listener: (() -> Unit)?) {
            TwoButtonDialog(context,
                resolveString(context, -1),
                resolveString(context, messageRes ?: -1),
                resolveString(context, R.string.answer_yes),
                resolveString(context, R.string.answer_no),
                listener, null).show()
        }

        /**
         * Title and message are passed as literal text, and only the button labels come from
         * resource ids.
         */
        fun showDialogWithButtonResIds(context: Context,
                                       title: String?,
                                       message: String?,
                                       positiveRes: Int?,
                                       negativeRes: Int?,
                                       positiveListener: (() -> Unit)? = null) {
            TwoButtonDialog(context,
                title,
                message,
                resolveString(context, positiveRes ?: R.string.answer_yes),
                resolveString(context, negativeRes ?: R.string.answer_no),
                positiveListener,
                null).show()
        }

        /**
         * The message is a CharSequence, so styled text keeps its spans when it is set on the
         * message view.
         */
        fun showDialogWithListeners(context: Context,
                                    title: String?,
                                    message: CharSequence?,
                                    positiveRes: Int?,
                                    negativeRes: Int?,
                                    listenerButtonPositive: () -> Unit,
                                    listenerButtonNegative: () -> Unit) {
            TwoButtonDialog(context,
                title,
                message,
                resolveString(context, positiveRes ?: R.string.answer_yes),
                resolveString(context, negativeRes ?: R.string.answer_no),
                listenerButtonPositive,
                listenerButtonNegative).show()
        }

        /**
         * Passing false for cancelable disables both the back key and the background tap.
         */
        fun showNonCancelableDialog(context: Context,
                                    title: String?,
                                    message: String?,
                                    positiveRes: Int?,
                                    negativeRes: Int?,
                                    listenerButtonPositive: () -> Unit,
                                    listenerButtonNegative: () -> Unit) {
            TwoButtonDialog(context,
                title,
                message,
                resolveString(context, positiveRes ?: R.string.answer_yes),
                resolveString(context, negativeRes ?: R.string.answer_no),
                listenerButtonPositive,
                listenerButtonNegative,
                false).show()
        }
    }
}
