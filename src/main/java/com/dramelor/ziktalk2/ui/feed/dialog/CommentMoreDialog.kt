/*
 * Shows a small action sheet for a comment with optional block, edit and delete entries. An entry
 * appears only when its callback is non-null. show() passes null for any callback whose has-flag
 * is false, so the flag and the callback together decide whether an entry appears.
 */
package com.dramelor.ziktalk2.ui.feed.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.dialog.BaseDialog

class CommentMoreDialog(
    context: Context,
    private val blockCallback: (() -> Unit)?,
    private val editCallback: (() -> Unit)?,
    private val deleteCallback: (() -> Unit)?) : BaseDialog(context) {

    companion object {

        /**
         * Example: hasEdit false with a non-null editCallback still gives the dialog a null edit
         * callback, so the edit entry is hidden.
         */
        fun show(context: Context,
                 hasBlock: Boolean, hasEdit: Boolean, hasDelete: Boolean,
                 blockCallback: (() -> Unit)?, editCallback: (() -> Unit)?, deleteCallback: (() -> Unit)?) {
            CommentMoreDialog(
                context,
                if(hasBlock) blockCallback else null,
                if(hasEdit) editCallback else null,
                if(hasDelete) deleteCallback else null).show()
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {

        // The layout must be set before the findViewById lookups below, or they find no views.
        setContentView(R.layout.dialog_comment_more)

        val blockText = findViewById<TextView>(R.id.dialog_comment_more_text_block)
        val blockView = findViewById<Button>(R.id.dialog_comment_more_button_block)

        val editText = findViewById<TextView>(R.id.dialog_comment_more_text_edit)
        val editView = findViewById<Button>(R.id.dialog_comment_more_button_edit)

        val deleteText = findViewById<TextView>(R.id.dialog_comment_more_text_delete)
        val deleteView = findViewById<Button>(R.id.dialog_comment_more_button_delete)

        val backgroundView = findViewById<Button>(R.id.dialog_comment_more_button_background)

        // A missing action hides both its label and its button. Each action that is present runs
        // its callback first and then dismisses the dialog.
        if (blockCallback == null) {
            blockText.visibility = View.GONE
            blockView.visibility = View.GONE
        } else {
            blockView.setOnClickListener {
                blockCallback.invoke()
                dismiss()
            }
        }

        if (editCallback == null) {
            editText.visibility = View.GONE
            editView.visibility = View.GONE
        } else {
            editView.setOnClickListener {
                editCallback.invoke()
                dismiss()
            }
        }

        if (deleteCallback == null) {
            deleteText.visibility = View.GONE
            deleteView.visibility = View.GONE
        } else {
            deleteView.setOnClickListener {
                deleteCallback.invoke()
                dismiss()
            }
        }

        // Tapping the background button closes the dialog without running any callback.
        backgroundView.setOnClickListener {
            dismiss()
        }
    }
}
