/*
 * Restores an account pending deregistration, using an id and ticket passed as extras. The restore
 * button sends them through NexusAddress.sendTicketRequest. On error 0, the same packet fetches
 * the user profile, and a successful profile response completes login through
 * GlobalLogin.completeLogin before the screen closes. A single progress indicator spans both
 * requests and is dismissed in the profile callback or in the first request's failure branch.
 */
package com.dramelor.ziktalk2.ui.deregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.IdTicketPacket
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.global.GlobalLogin
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator

class DeregisterRestoreActivity : AppCompatActivity() {

    private var id: String=""
    private var ticket: String=""

    companion object {
        /**
         * Both extras are required; onCreate dereferences them with !! and throws if either is
         * absent.
         */
        fun start(context: Context, id: String, ticket: String) {
            val intent = Intent(context, DeregisterRestoreActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("ticket", ticket)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deregister_restore)
        id = intent.getStringExtra("id")!!
        ticket = intent.getStringExtra("ticket")!!
        findViewById<Button>(R.id.uiRestore).setOnClickListener { onRestoreClick() }
    }

    private fun onRestoreClick() {
        restoreAccount()
    }

    private fun restoreAccount() {
        val packet = IdTicketPacket(id, ticket)
        val progressDialog = CommonIndicator.show(this, false)
        NexusAddress.sendTicketRequest(packet,
            OnResultListener { response: ResponseBase ->
                if (response.error == 0) {

                    // 계정 복구 성공 → 프로필 재조회
                    NexusAddress.getUserProfileData(packet,
                        OnResultListener { profileResponse: UserProfileDataResponse ->
                            progressDialog.dismiss()
                            // A nonzero profile error only dismisses the indicator and leaves the
                            // screen open with nothing shown.
                            if (profileResponse.error == 0) {
                                // The !! assumes a zero error always carries a profile; a null one
                                // throws here.
                                GlobalLogin.completeLogin(this, profileResponse.profile!!, ticket)

                                if (!Utils.isDestroyedOrDetached(this)) finish()
                            }
                        },
                        G.createErrorListener(this, progressDialog)
                    )
                } else {
                    // Dismissed here because the profile request, whose callback would otherwise
                    // dismiss it, is never made.
                    progressDialog.dismiss()
                    G.showError(this, "cancelDeregister error: " + response.error)
                }
            },
            G.createErrorListener(this,progressDialog)
        )
    }
}
