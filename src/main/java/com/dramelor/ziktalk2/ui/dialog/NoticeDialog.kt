/*
 * Shows a notice dialog whose OK button runs an optional callback and then closes it, plus helpers
 * that show it at most once per stored flag. Each once-helper reads a boolean from G.preferences
 * and checks G.isGuest(). When it shows the dialog, it saves the flag first. Otherwise it runs the
 * callback at once, so the caller's next step happens either way.
 */
package com.dramelor.ziktalk2.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R

class NoticeDialog(context: Context, private val callback: (() -> Unit)?) : BaseDialog(context) {

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_notice)

        findViewById<Button>(R.id.uiOk).setOnClickListener {
            callback?.invoke()
            dismiss()
        }
    }

    companion object {
        fun show(context: Context, callback: (() -> Unit)? = null) {
            NoticeDialog(context, callback).show()
        }

        fun showOnce(context: Context, callback: (() -> Unit)? = null) {
            if (!G.preferences.getBoolean("rules_shown", false) && !G.isGuest()) {
                // The flag is saved before the dialog appears, so it counts as shown even if OK is
                // never tapped.
                G.preferences.edit().putBoolean("rules_shown", true).apply()
                show(context, callback)
            } else {
                // When the dialog is skipped, the callback still runs here so the caller's
                // follow-up is not blocked.
                callback?.invoke()
            }
        }

        fun showFirstTalkOnce(context: Context, callback: (() -> Unit)?) {
            // This uses its own key, separate from showOnce, so the two notices are tracked
            // independently.
            if (!G.preferences.getBoolean("rules_shown_first_talk", false) && !G.isGuest()) {
                G.preferences.edit().putBoolean("rules_shown_first_talk", true).apply()
                show(context, callback)
            } else {
                callback?.invoke()
            }
        }
    }
}
