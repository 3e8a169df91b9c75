/*
 * Lets the user edit their list of languages and proficiency levels, then submits it to the
 * server. The list is held as two parallel arrays, languages and languageLevels, in the shared
 * RegisterTutorDataParent, which is saved after every change; each entry also has a
 * LanguageItemView row in uiLanguageContainer. onCreate rebuilds both the arrays and the rows from
 * G.userProfile. The add dialog appends entries and a click on a row deletes one. The save button
 * checks the list and sends it to the server as one summary string.
 */
package com.dramelor.ziktalk2.ui.myLanguage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.data.RegisterTutorDataParent
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.data.ui.DialogAddLanguageDialogData
import com.dramelor.ziktalk2.global.GlobalProfile
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.AddLanguageDialog
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.people.deprecated.PeopleFragment
import com.dramelor.ziktalk2.ui.view.LanguageItemView
import com.dramelor.ziktalk2.utils.RArrays
import org.apache.commons.lang3.ArrayUtils

class MyLanguagesActivity : AppCompatActivity(), OnClickListener {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("MyLanguagesActivity", "onCreate")

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_languages)
        
        findViewById<LinearLayout>(R.id.uiLanguageContainer).removeAllViews()
        
        RegisterTutorDataParent.load()
        val profile = RegisterTutorDataParent.getInstance()!!
        // The arrays are emptied before repopulating so the stored list mirrors the user's
        // profile; addLanguage saves again as it re-adds each entry.
        profile.languages = arrayOf()
        profile.languageLevels = intArrayOf()
        
        // Pairs mLanguageCodes and mLanguageLevels by index, expecting both to be non-null and of
        // equal length; with no profile, the list starts empty.
        G.userProfile?.also {
            (0 until it.mLanguageCodes!!.size).forEach { index -> addLanguage(it.mLanguageCodes!![index], it.mLanguageLevels!![index]) }
        }
        
        findViewById<Button>(R.id.uiAddLanguage).setOnClickListener(this)
        findViewById<Button>(R.id.uiSave).setOnClickListener(this)
    }
    
    private fun addLanguage(language: String, levelIndex: Int) {
        ZLog.d("MyLanguagesActivity", "addLang")
        val p = RegisterTutorDataParent.getInstance()!!
        // A code already present is not stored twice, so the delete handler's index lookup finds a
        // single entry; the row is still added below either way.
        if (ArrayUtils.indexOf(p.languages, language) == ArrayUtils.INDEX_NOT_FOUND) {
            p.languages = ArrayUtils.add(p.languages, language)
            p.languageLevels = ArrayUtils.add(p.languageLevels, levelIndex)
            RegisterTutorDataParent.save()
        }
        // The code's position in RArrays.worldLanguagesCode picks the display name in
        // RArrays.worldLanguages; a code missing from that table gives -1 and shows
        // unknown_language instead.
        val languageIndex: Int = ArrayUtils.indexOf(RArrays.worldLanguagesCode, language)
        val allWrapper: LinearLayout = findViewById(R.id.uiLanguageContainer)
        val n = allWrapper.getChildCount()
        // Separators sit below every row except the newest: when a third row is added, the second
        // row's separator turns visible and the third's stays invisible.
        if (n > 0) {
            val lastItem = findViewById<LinearLayout>(R.id.uiLanguageContainer).getChildAt(findViewById<LinearLayout>(R.id.uiLanguageContainer).getChildCount() - 1) as LanguageItemView
            lastItem.findViewById<View>(R.id.uiSeparator).visibility = View.VISIBLE
        }
        val newContainer: LanguageItemView = LanguageItemView(this)
        (newContainer.findViewById<TextView>(R.id.uiLanguage)).text = if (languageIndex < 0) getString(R.string.unknown_language) else RArrays.worldLanguages[languageIndex]
        (newContainer.findViewById<TextView>(R.id.uiProficiency)).text = RArrays.proficiencies[levelIndex]
        newContainer.findViewById<View>(R.id.uiSeparator).visibility = View.INVISIBLE
        // The code is stored on the row so the delete handler looks up the entry's index at click
        // time, because indexes shift as other entries are removed.
        newContainer.mLanguageName = language
        newContainer.setOnClickListener(OnClickListener {
            // Deletion happens only after the user confirms with answer_yes; the second callback
            // does nothing.
            TwoButtonDialog.showDialogWithResIdsAndListeners(this@MyLanguagesActivity, null, R.string.ask_delete, R.string.answer_yes, R.string.answer_no, {
                ZLog.d("MyLanguagesActivity", "confirm.button1.onClick")
                // Removes the entry at the same index from both arrays, keeping languages and
                // languageLevels aligned.
                val idx = ArrayUtils.indexOf(p.languages, newContainer.mLanguageName)
                p.languages = ArrayUtils.remove<String>(p.languages, idx)
                p.languageLevels = ArrayUtils.remove(p.languageLevels, idx)
                
                RegisterTutorDataParent.save()
                findViewById<LinearLayout>(R.id.uiLanguageContainer).removeView(newContainer)
            }, {})
        })
        (findViewById<LinearLayout>(R.id.uiLanguageContainer)).addView(newContainer)
    }
    
    override fun onClick(v: View?) {
        ZLog.d("MyLanguagesActivity", "onClick")

        if (v === findViewById<View?>(R.id.uiAddLanguage)) {
            AddLanguageDialog.show(this@MyLanguagesActivity, object : OnResultListener<DialogAddLanguageDialogData> {
                override fun onResult(data: DialogAddLanguageDialogData) {
                    val p = RegisterTutorDataParent.getInstance()!!
                    val language = data.mLanguageCode
                    // Treats "en" and "en_US" as the same language: with "en_US" already listed,
                    // picking "en" shows language_already_exist instead of adding it, and the
                    // reverse also holds.
                    if (ArrayUtils.indexOf(p.languages, language) != ArrayUtils.INDEX_NOT_FOUND || (ArrayUtils.indexOf(p.languages, "en_US") != ArrayUtils.INDEX_NOT_FOUND && language == "en") || (ArrayUtils.indexOf(p.languages, "en") != ArrayUtils.INDEX_NOT_FOUND && data.mLanguageCode == "en_US")) {
                        Toast.makeText(G.context, R.string.language_already_exist, Toast.LENGTH_SHORT).show()
                    } else {
                        // data.mProficiency is later used directly as an index into
                        // RArrays.proficiencies.
                        addLanguage(language, data.mProficiency)
                    }
                }
            })
            
        } else if (v === findViewById<View?>(R.id.uiSave)) {
            val p: RegisterTutorDataParent = RegisterTutorDataParent.getInstance()!!
            var hasMyNative: Boolean = false
            // Sending requires at least one entry whose level is exactly 5; otherwise nothing is
            // sent and please_add_native_language is shown.
            for (i in p.languageLevels.indices) if (p.languageLevels[i] == 5) hasMyNative = true
            // Saves locally before the check, so the edited list is kept even when it is not sent.
            RegisterTutorDataParent.save()
            if (hasMyNative) {
                var languageSummary: String = ""
                run {
                    var i: Int = 0
                    val cnt: Int = p.languageLevels.size
                    while (i < cnt) {
                        // Appends "code/level," for each entry in order, leaving a trailing comma;
                        // for example, en at level 5 and fr at level 2 give "en/5,fr/2,".
                        languageSummary += p.languages[i] + "/" + p.languageLevels[i] + ","
                        i++
                    }
                }
                val vdi: CommonIndicator = CommonIndicator.show(this, false)
                // The summary travels as the custom field of IdTicketCustomPacket alongside the
                // user id and ticket; both the update handler and the error listener receive the
                // indicator shown just above.
                NexusAddress.getUserProfileOther(IdTicketCustomPacket(G.userId, G.ticket, languageSummary), GlobalProfile.getUpdateHandler(this, vdi) { result: UserProfileDataResponse ->
                    run {
                        // An error value of 0 counts as success, and only then is the people list
                        // asked to refresh.
                        if (result.error == 0) {
                            // instanceRef may yield null when no PeopleFragment currently exists,
                            // and then no refresh happens.
                            val peopleFragment = PeopleFragment.instanceRef.get()
                            peopleFragment?.refresh(false, true)
                        }
                    }
                }, G.createErrorListener(this, vdi))
            } else {
                Toast.makeText(G.context, R.string.please_add_native_language, Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    companion object {
        /**
         * Builds the explicit intent other screens use to open this activity.
         */
        fun createIntent(context: Context?): Intent {
            return Intent(context, MyLanguagesActivity::class.java)
        }
    }
}
