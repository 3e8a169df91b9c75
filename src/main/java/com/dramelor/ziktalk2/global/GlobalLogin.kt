/*
 * Finishes a Google sign-in by sending the account's ID token to the server and routing on the
 * response's error code: 0 logs in, 404 begins registration, and 2 opens account restoration.
 * completeLogin stores the profile and ticket, replaces the task with the home screen, and then
 * starts the post-login steps. The file also has two hashing helpers: bcrypt with a
 * caller-supplied salt, and SHA-256 of the doubled password as Base64.
 */
package com.dramelor.ziktalk2.global

import android.app.Activity
import android.content.Intent
import android.util.Base64

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.RegisterDataPromise
import com.dramelor.ziktalk2.data.StringPacket
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.data.response.UserProfileTicketResponse
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.deregister.DeregisterRestoreActivity
import com.dramelor.ziktalk2.ui.home.HomeActivity
import com.dramelor.ziktalk2.ui.main.login.register.RegisterMyLanguageActivity
import com.google.android.gms.auth.api.signin.GoogleSignInResult

import java.nio.charset.Charset
import java.security.MessageDigest

import org.mindrot.jbcrypt.BCrypt

object GlobalLogin {
    fun handleSignInResult(activity: Activity, result: GoogleSignInResult) {
        // An unsuccessful sign-in returns silently, with no message shown.
        if (!result.isSuccess) {
            return
        }

        val acct = result.signInAccount
        if (acct != null) {
            // The indicator is dismissed first thing in onResult, and the same indicator is handed
            // to the error listener.
            val progress = CommonIndicator.show(activity, false)
            val stringPacket = StringPacket(acct.idToken)
            NexusAddress.getUserProfileByString(stringPacket, object : OnResultListener<UserProfileTicketResponse> {
                override fun onResult(response: UserProfileTicketResponse) {
                    progress.dismiss()
                    when (response.error) {
                        0 -> {
                            val profile = response.profile!!

                            completeLogin(activity, profile, response.ticket!!)
                        }
                        404 -> {
                            // On 404, the Google account's token, id, name and email go into a
                            // registration promise marked begun with type "google". It is saved
                            // before the registration flow starts.
                            val registerDataPromise = RegisterDataPromise.newInstance()
                            registerDataPromise.begun = true
                            registerDataPromise.registerType = "google"
                            registerDataPromise.extToken = acct.idToken
                            registerDataPromise.extId = acct.id
                            registerDataPromise.name = acct.displayName
                            registerDataPromise.email = acct.email
                            RegisterDataPromise.save()

                            // The response can arrive after the activity is gone, so navigation is
                            // skipped in that case.
                            if (!Utils.isDestroyedOrDetached(activity)) {
                                activity.startActivity(Intent(activity, RegisterMyLanguageActivity::class.java))
                            }
                        }
                        2 -> {
                            if (!Utils.isDestroyedOrDetached(activity)) {
                                // Both the profile id and the ticket are force-unwrapped, so a
                                // code-2 response must carry them.
                                DeregisterRestoreActivity.start(activity, response.profile!!.id!!, response.ticket!!)
                            }
                        }
                        else -> G.showError(activity, "loginGoogle error: " + response.error)
                    }
                }
            }, G.createErrorListener(activity, progress))
        }
    }

    /**
     * Profile and ticket are set first, so the home screen can read them. The task-clearing flags
     * leave the home screen as the only screen, so back does not return to login. With a null
     * activity, the ?. calls do nothing, but the later steps still run.
     */
    fun completeLogin(activity: Activity?, userProfileData: UserProfileData, ticket: String) {
        G.userProfile = userProfileData

        G.ticket = ticket

        if (!Utils.isDestroyedOrDetached(activity)) {
            val intent = Intent(G.context, HomeActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity?.startActivity(intent)
            activity?.finish()
        }

        GlobalHelper.requestFcmToken()

        Nexus.launchAuto()

        // The profile id is force-unwrapped, so completeLogin needs a profile that has an id.
        GlobalDB.getChatRoomListLastUpdateTime(userProfileData.id!!)

        G.onLoginCompleted()
    }

    /**
     * The salt goes straight to BCrypt.hashpw, which needs a bcrypt-format salt such as one from
     * BCrypt.gensalt and throws IllegalArgumentException otherwise.
     */
    fun bcryptHash(bhashedEncodedString: String, salt: String): String {
        return BCrypt.hashpw(bhashedEncodedString, salt)
    }

    fun sha256Hash(password: String): String {
        val messageDigest = MessageDigest.getInstance("SHA-256")
        // The password is joined to itself before hashing, so "abc" hashes "abcabc". The 32-byte
        // digest always encodes to 44 Base64 characters, and NO_WRAP keeps them on one line.
        val newPassword = password + password
        val sha256Password: ByteArray = messageDigest.digest(newPassword.toByteArray(Charset.forName("UTF-8")))
        return String(Base64.encode(sha256Password, Base64.NO_WRAP), Charset.forName("UTF-8"))
    }
}
