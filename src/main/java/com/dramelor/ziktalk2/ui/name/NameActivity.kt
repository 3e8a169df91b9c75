/*
 * Lets the user edit the name and foreign name held in G.userProfile and send both to the server.
 * onCreate fills the two fields from the cached profile and focuses the one named by the
 * "nameType" extra that createIntent packs. onClick checks both lengths, sends an UpdateNamePacket
 * through NexusAddress.updateName, and on error code 0 replaces G.userProfile with the returned
 * profile, dispatches the profile info and edit events, then closes. The cached profile is shared
 * state: it is read when the screen opens and overwritten on success.
 */
package com.dramelor.ziktalk2.ui.name

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.UpdateNamePacket
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents

class NameActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Tells onCreate which field gets focus; the enum instance itself is put into the intent
     * extras by createIntent and compared back with ==.
     */
    enum class NameType(value: Int) {
        Name(0),
        ForeignName(1)
    }

    override fun onClick(v: View?) {
        // Only the save button is handled here; clicks from any other view do nothing.
        if (v == findViewById<Button>(R.id.uiSave)) {
            val name: String = findViewById<EditText>(R.id.uiName).text.toString()
            // The foreign-name field is sent as the second text of the packet.
            val headline: String = findViewById<EditText>(R.id.uiForeignName).text.toString()

            // Checks run in order: an empty name fails first, so an empty name with an overlong
            // foreign name shows only the invalid-name message. The foreign name itself may be
            // empty.
            if (name.length == 0) {
                Toast.makeText(
                    G.context,
                    R.string.error_invalid_name,
                    Toast.LENGTH_SHORT
                ).show()
            } else if (name.length > 30 || headline.length > 30) {
                // Both fields share a 30-character cap, so a 31-character foreign name is refused
                // even when the name is fine. The {s} placeholder in the message is filled with
                // 30.
                Toast.makeText(
                    G.context,
                    G.context.getString(R.string.error_name_length).replace(
                        "{s}", 30.toString()
                    ), Toast.LENGTH_SHORT
                ).show()
            } else {
                // The request carries the stored user id and G.ticket along with both texts.
                val userId = G.userId
                val token = G.ticket
                val packet: UpdateNamePacket = UpdateNamePacket(userId, token, name, headline)

                // The indicator is dismissed in onResult or handed to the error listener, so it is
                // closed on either outcome.
                val indicator: CommonIndicator = CommonIndicator.show(this, false)
                NexusAddress.updateName(packet,
                    object : OnResultListener<UserProfileDataResponse> {
                        public override fun onResult(response: UserProfileDataResponse) {
                            indicator.dismiss()
                            // Zero means success; any other value is shown through G.showError
                            // with the code appended, and the screen stays open for another try.
                            if (response.error == 0) {
                                // The cached profile is replaced before the events fire, so
                                // listeners that read G.userProfile see the new name.
                                G.userProfile = response.profile
                                Couple.getInstance().dispatch(
                                    CoupleEvents.INSTANCE.profileInfoEvent, null
                                )
                                Couple.getInstance().dispatch(
                                    CoupleEvents.INSTANCE.profileEditEvent, null
                                )
                                Toast.makeText(
                                    G.context,
                                    R.string.update_success,
                                    Toast.LENGTH_LONG
                                ).show()
                                // The response can arrive after the activity was torn down, so
                                // finish is only called while it is still live.
                                if (!Utils.isDestroyedOrDetached(this@NameActivity)) {
                                    finish()
                                }
                            } else {
                                G.showError(
                                    this@NameActivity,
                                    "update name error: " + response.error
                                )
                            }
                        }
                    },
                    G.createErrorListener(this, indicator)
                )
            }
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_name)

        // With no cached profile both fields are given null text and start empty.
        val profile: UserProfileData? = G.userProfile
        findViewById<EditText>(R.id.uiName).setText(profile?.name)
        findViewById<EditText>(R.id.uiForeignName).setText(profile?.foreignName)

        // Throws if the activity starts without extras; createIntent always supplies them. A
        // missing or unmatched nameType leaves focus where the layout puts it.
        val type: Any? = getIntent().extras!!.get("nameType")
        if (type == NameType.Name) {
            val et: EditText = findViewById<EditText>(R.id.uiName)
            // Placing the cursor at the end of the prefilled text lets the user append rather than
            // overwrite.
            et.setSelection(findViewById<EditText>(R.id.uiName).getText().length)
            findViewById<EditText>(R.id.uiName).requestFocus()
        } else if (type == NameType.ForeignName) {
            val et: EditText = findViewById<EditText>(R.id.uiForeignName)
            et.setSelection(findViewById<EditText>(R.id.uiForeignName).getText().length)
            findViewById<EditText>(R.id.uiForeignName).requestFocus()
        }

        findViewById<Button>(R.id.uiSave).setOnClickListener(this)
    }

    companion object {
        /**
         * The enum is stored as a Serializable extra under "nameType", the key onCreate reads
         * back.
         */
        fun createIntent(context: Context?, nameType: NameType): Intent {
            val intent: Intent = Intent(context, NameActivity::class.java)
            intent.putExtra("nameType", nameType)
            return intent
        }
    }
}
