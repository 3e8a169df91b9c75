/*
 * Screen for picking the single learning language in the user's profile: the choice is kept as an
 * index into RArrays.learningLanguagesCode, with RArrays.learningLanguages supplying the shown
 * name at the same index. The index survives recreation through the saved instance state, is
 * changed through CommonSelectLanguageDialog, and on save is sent to
 * NexusAddress.getUserProfileDetail. Every reply from that request closes the screen, after a
 * toast for success or the error code. Without a loaded profile the screen shows its layout but
 * wires no listeners.
 */
package com.dramelor.ziktalk2.ui.learningLanguage

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.common.CommonSelectLanguageDialog
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import com.dramelor.ziktalk2.utils.RArrays

class LearningLanguageActivity : AppCompatActivity() {
    /**
     * Minus one means no language chosen; save is ignored in that state.
     */
    private var selectedIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("LearningLanguageActivity", "onCreate")

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_learning_language)

        val profile: UserProfileData? = G.userProfile
        if (profile != null) {
            val languages = RArrays.learningLanguages
            val languageCodes = RArrays.learningLanguagesCode
            // A restored index wins; a missing or -1 saved value falls back to the profile. For
            // example, a saved 2 is kept as is, while a saved -1 looks up the profile's first
            // learning code.
            val index = savedInstanceState?.getInt("selectedLearningLanguageIndex") ?: -1
            selectedIndex = if (savedInstanceState == null || index == -1) {
                // Requires the profile's code list to be non-null and non-empty, otherwise the
                // assertion or get(0) throws; a code absent from the array gives -1 and leaves the
                // label unchanged.
                languageCodes.indexOf(profile.mLearnLangCodes!!.get(0))
            } else {
                index
            }
            if (selectedIndex != -1) findViewById<TextView>(R.id.uiLanguage).text = languages[selectedIndex]
            findViewById<TextView>(R.id.uiLanguage).setOnClickListener(View.OnClickListener {
                CommonSelectLanguageDialog.show(this@LearningLanguageActivity) {
                    // An empty code from the dialog leaves the current choice as it was.
                    if (it.length > 0) {
                        selectedIndex = languageCodes.indexOf(it)
                        findViewById<TextView>(R.id.uiLanguage).text = languages[selectedIndex]
                    }
                }
            })

            findViewById<Button>(R.id.uiSave).setOnClickListener(View.OnClickListener { v ->
                if (selectedIndex == -1) return@OnClickListener
                // The chosen code with the suffix "/3" appended is the custom field sent in the
                // packet.
                val oneLang = languageCodes[selectedIndex] + "/3"

                val indicator = CommonIndicator.show(this@LearningLanguageActivity, false)
                NexusAddress.getUserProfileDetail(IdTicketCustomPacket(G.userId, G.ticket, oneLang),
                        object : OnResultListener<UserProfileDataResponse> {
                            override fun onResult(result: UserProfileDataResponse) {
                                val toast: Toast
                                // Dismissed first so the indicator closes whichever branch runs.
                                indicator.dismiss()
                                if (result.error == 0) {
                                    // The stored profile is replaced before the event is
                                    // dispatched, so listeners see the new languages.
                                    G.userProfile = result.profile

                                    // broadcast the profile edit event
                                    Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)

                                    toast = Toast.makeText(G.context, R.string.update_success, Toast.LENGTH_LONG)
                                } else {
                                    // Unlike success, this message includes the raw server error
                                    // code.
                                    toast = Toast.makeText(G.context, "updateLearningLangs error " + result.error, Toast.LENGTH_LONG)
                                }
                                toast.show()
                                // Runs for both success and error; skipped only when the activity
                                // is already destroyed or detached.
                                if (!Utils.isDestroyedOrDetached(this@LearningLanguageActivity)) {
                                    finish()
                                }
                            }
                        }, G.createErrorListener(this@LearningLanguageActivity, indicator))
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home button triggers back navigation, yet true is returned for every item,
        // marking all of them as handled.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stored under the key read back in onCreate; a -1 stored here makes the restore fall back
        // to the profile's first code.
        outState.putInt("selectedLearningLanguageIndex", selectedIndex)
    }
}
