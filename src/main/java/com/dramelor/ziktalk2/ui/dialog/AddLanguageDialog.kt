/*
 * Lets the user pick a language and a proficiency level through two picker dialogs, then hands
 * both to the caller's listener. The chosen values live in the language and proficiency fields,
 * and the pickers' callbacks fill them in. submit checks that both are set before reporting them
 * and closing. Callers open it through the companion's show.
 */
package com.dramelor.ziktalk2.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.ui.DialogAddLanguageDialogData
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonSelectLanguageDialog
import com.dramelor.ziktalk2.ui.common.CommonSelectProficiencyDialog
import com.dramelor.ziktalk2.utils.RArrays

class AddLanguageDialog(
    private val activity: AppCompatActivity,
    private val resultListener: OnResultListener<DialogAddLanguageDialogData>
) : BaseDialog(activity) {

    /**
     * Zero means no level chosen yet; submit refuses while it stays at zero.
     */
    private var proficiency: Int = 0
    /**
     * Empty means no language chosen; otherwise it holds a code, which getWorldLanguageByCode
     * turns into the label.
     */
    private var language: String = ""

    fun setLanguage(language: String) {
        this.language = language
    }

    fun setProficiency(proficiency: Int) {
        this.proficiency = proficiency
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout has to be set before the findViewById calls below, since the views exist only
        // after inflation.
        setContentView(R.layout.fragment_dialog_add_language)
        findViewById<TextView>(R.id.uiLanguage).setOnClickListener { v -> pickLanguage() }
        findViewById<TextView>(R.id.uiProficiency).setOnClickListener { v -> pickProficiency() }
        findViewById<Button>(R.id.uiAdd).setOnClickListener { v -> submit() }
        findViewById<Button>(R.id.uiCancel).setOnClickListener { v -> dismiss() }
    }

    private fun submit() {
        // Checks run in order, so with nothing chosen the user sees only the language message.
        if (language.isEmpty()) {
            Toast.makeText(G.context, R.string.please_select_language, Toast.LENGTH_SHORT)
                .show()
            return
        }
        if (proficiency == 0) {
            Toast.makeText(
                G.context,
                R.string.please_select_language_proficiency,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // The listener is called before dismiss, so it receives the values while the dialog is
        // still showing.
        resultListener.onResult(DialogAddLanguageDialogData(language, proficiency))
        dismiss()
    }

    private fun pickProficiency() {
        CommonSelectProficiencyDialog.show(activity) { result: Int ->
            if (result > 0) {
                // Only a positive result is kept, so a zero result leaves the earlier choice; for
                // example, a result of 3 is stored and labelled with RArrays.proficiencies[3].
                setProficiency(result)
                val textView = findViewById<TextView>(R.id.uiProficiency)
                textView.text = RArrays.proficiencies[result]
            }
        }
    }

    private fun pickLanguage() {
        CommonSelectLanguageDialog.show(
            activity
        ) { result ->
            if (result.isNotEmpty()) {
                // An empty result leaves the earlier language and label unchanged.
                setLanguage(result)
                val textView = findViewById<TextView>(R.id.uiLanguage)
                textView.text = RArrays.getWorldLanguageByCode(result)
            }
        }
    }

    companion object {
        fun show(activity: AppCompatActivity, onOK: OnResultListener<DialogAddLanguageDialogData>) {
            AddLanguageDialog(activity, onOK).show()
        }
    }
}
