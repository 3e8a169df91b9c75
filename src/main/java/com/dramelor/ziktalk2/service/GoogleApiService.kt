package com.dramelor.ziktalk2.service

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.dramelor.ziktalk2.andre.ZLog
import java.lang.ref.WeakReference

object GoogleApiService {
    private var signInOptions: GoogleSignInOptions? = null
    private var apiClient: GoogleApiClient? = null
    private var apiClientOwner: WeakReference<AppCompatActivity>? = null

    /**
     * Builds the client again only once its activity is destroyed, and needs signInOptions first;
     * the !! below throws if buildSignInOptions has not run.
     */
    private fun buildApiClient(activity: AppCompatActivity) {
        if (apiClient != null && apiClientOwner?.get()?.isDestroyed == false) {
            return
        }

        // enableAutoManage binds the client to this activity, which may manage only one. Later calls
        // return early while that activity lives; once it is destroyed, the next caller gets a new one.
        val builder = GoogleApiClient.Builder(activity)
                .enableAutoManage(activity) { connectionResult -> ZLog.warn("GoogleApiService", "onConnectionFailed: $connectionResult") }
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions!!)
        apiClient = builder.build()
        apiClientOwner = WeakReference(activity)
    }

    /**
     * Built once and shared by the client and by signOut.
     */
    private  fun buildSignInOptions() {
        if (signInOptions != null) {
            return
        }

        signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build()
    }

    fun getApiClient(): GoogleApiClient? {
        return apiClient
    }

    fun initialize(context: AppCompatActivity) {
        buildSignInOptions()
        buildApiClient(context)
    }

    /**
     * signOut builds the options itself, so it works even if initialize never ran.
     */
    fun signOut(context: Context) {
        buildSignInOptions()

        val client = GoogleSignIn.getClient(context, signInOptions!!)
        client.signOut()
    }
}
