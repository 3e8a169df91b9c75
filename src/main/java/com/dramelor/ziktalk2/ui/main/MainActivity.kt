/*
 * Offers three ways in for a logged-out user: the login screen, email registration, or Google
 * sign-in, whose result comes back through onActivityResult and goes to GlobalLogin. Email
 * registration first stores a fresh RegisterDataPromise marked as begun with type email, then
 * opens the language screen. Other code can open this screen plainly, as a new task with the old
 * stack cleared, or with an extra that runs email registration at once.
 */
package com.dramelor.ziktalk2.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.RegisterDataPromise
import com.dramelor.ziktalk2.global.GlobalLogin
import com.dramelor.ziktalk2.service.GoogleApiService
import com.dramelor.ziktalk2.ui.main.login.LoginActivity
import com.dramelor.ziktalk2.ui.main.login.register.RegisterMyLanguageActivity
import com.google.android.gms.auth.api.Auth

/**
 * The logged-out entry: log in with email, register by email, or continue with a Google account.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Matched in onActivityResult to tell the Google sign-in result from any other.
         */
        private const val REQUEST_GOOGLE_SIGN_IN = 9001
        private const val EXTRA_REGISTER = "register"

        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }

        /** Clears the task, so back does not return to the screens of a finished session. */
        fun startNewTask(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }

        /** Opens this screen and goes on to email registration at once. */
        fun startRegister(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java).putExtra(EXTRA_REGISTER, true))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<Button>(R.id.uiLogin).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        findViewById<Button>(R.id.uiRegister).setOnClickListener { registerByEmail() }
        findViewById<Button>(R.id.uiGoogleLogin).setOnClickListener {
            // initialize runs on every tap, before getApiClient, because the sign-in intent is
            // built from that client.
            GoogleApiService.initialize(this)
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(GoogleApiService.getApiClient()), REQUEST_GOOGLE_SIGN_IN)
        }
        // Only on a first creation: after a recreation the intent still carries the extra, and
        // without this check registration would start again.
        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_REGISTER, false)) {
            registerByEmail()
        }
    }

    private fun registerByEmail() {
        val registerDataPromise = RegisterDataPromise.newInstance()
        registerDataPromise.begun = true
        registerDataPromise.registerType = "email"
        // The promise is filled and saved before RegisterMyLanguageActivity is started.
        RegisterDataPromise.save()
        startActivity(Intent(this, RegisterMyLanguageActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not read. Any result with data goes to handleSignInResult, and a result
        // without data is dropped.
        if (requestCode == REQUEST_GOOGLE_SIGN_IN && data != null) {
            GlobalLogin.handleSignInResult(this, Auth.GoogleSignInApi.getSignInResultFromIntent(data))
        }
    }
}
