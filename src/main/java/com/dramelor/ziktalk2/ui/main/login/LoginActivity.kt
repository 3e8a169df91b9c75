/*
 * Shows a login form and checks the email and password locally before a two-step server exchange.
 * The first request sends only the email and gets back a string value. The second sends the email
 * with a bcrypt hash of the SHA-256 hash of the password, using that returned value as the second
 * bcryptHash argument. The reply's error code then decides the outcome: the login completes and
 * the screen closes, a toast is shown, or the deregister-restore screen opens. A contacts-profile
 * cursor loader can fill the email field's dropdown with the device user's addresses, and one
 * onClick handler serves every button.
 */
package com.dramelor.ziktalk2.ui.main.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.LoaderManager
import android.content.CursorLoader
import android.content.Loader
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.InputType
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.LoginPacket
import com.dramelor.ziktalk2.data.StringPacket
import com.dramelor.ziktalk2.global.GlobalLogin
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.deregister.DeregisterRestoreActivity
import com.dramelor.ziktalk2.ui.main.login.find.FindAccountActivity

import kotlinx.android.synthetic.main.activity_login.*

/** A login screen that offers login via email/password.  */
class LoginActivity : AppCompatActivity(), LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    // Each call installs a new adapter, so it replaces any earlier suggestions in uiEmail's
    // dropdown; an empty list leaves the dropdown with nothing to show.
    private fun populateEmailSuggestions(emailAddressCollection:List<String>) {
        val adapter = ArrayAdapter(this,
                android.R.layout.simple_dropdown_item_1line, emailAddressCollection)
        uiEmail.setAdapter(adapter)
    }


    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private fun attemptLogin() {
        // Reset errors.
        uiEmail.error = null
        uiPassword.error = null

        // Store values at the time of the login attempt.
        val email = uiEmail.text.toString()
        val password = uiPassword.text.toString()

        // cancel records whether any check failed, and focusView holds the field that gets focus
        // afterwards.
        var cancel = false
        var focusView: View? = null

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            uiPassword.error = getString(R.string.error_field_required)
            focusView = uiPassword
            cancel = true
        } else if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            uiPassword.error = getString(R.string.error_invalid_password)
            focusView = uiPassword
            cancel = true
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            uiEmail.error = getString(R.string.error_field_required)
            focusView = uiEmail
            cancel = true
        } else if (!isEmailValid(email)) {
            uiEmail.error = getString(R.string.error_invalid_email)
            focusView = uiEmail
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView?.requestFocus()
        } else {
            // Show a progress spinner and request the login from the server.
            showProgress(true)

            // Stage one sends only the email. The password is used only as input to the hash built
            // in the success callback and is never placed in a packet as typed.
            NexusAddress.getStringResponse(StringPacket(email), OnResultListener { c ->
                try {
                    // A null reply value throws here; the catch below logs it, restores the form
                    // and shows a failure toast.
                    NexusAddress.login(LoginPacket(email, GlobalLogin.bcryptHash(GlobalLogin.sha256Hash(password), c.value!!)), OnResultListener { c ->
                        if(!Utils.isDestroyedOrDetached(this@LoginActivity))
                            showProgress(false)

                        // 0 means success, 1 means wrong email or password, 2 routes to the
                        // deregister-restore screen, and any other code is a generic failure.
                        when(c.error){
                            0 -> {
                                // completeLogin runs even if the activity is already gone; only
                                // the call to finish is guarded.
                                GlobalLogin.completeLogin(this@LoginActivity, c.profile!!, c.ticket!!)
                                if(!Utils.isDestroyedOrDetached(this@LoginActivity))
                                    finish()
                            }
                            1 ->{
                                // The toasts use G.context, so they are shown without checking
                                // whether this activity is still alive.
                                Toast.makeText(G.context, R.string.login_fail_email_password_incorrect, Toast.LENGTH_LONG).show()
                            }
                            2 ->{
                                if(!Utils.isDestroyedOrDetached(this@LoginActivity))
                                    // This code needs both the profile id and the ticket from the
                                    // reply.
                                    DeregisterRestoreActivity.start(this@LoginActivity, c.profile!!.id!!, c.ticket!!)
                            }
                            else ->{
                                Toast.makeText(G.context, R.string.login_fail, Toast.LENGTH_LONG).show()
                            }
                        }
                    }, object : OnResultListener<Throwable> {
                        // This runs when the login request itself fails to reach the server or to
                        // return, rather than returning an error code.
                        override fun onResult(t: Throwable) {
                            if(!Utils.isDestroyedOrDetached(this@LoginActivity))
                                showProgress(false)

                            Toast.makeText(G.context, R.string.connection_problem, Toast.LENGTH_LONG).show()
                        }
                    })
                }catch (e:Exception){
                    // This also catches failures inside sha256Hash or bcryptHash, so the form
                    // never stays stuck behind the spinner.
                    ZLog.d("LoginActivity", "login exception $e")
                    if(!Utils.isDestroyedOrDetached(this@LoginActivity))
                        showProgress(false)
                    Toast.makeText(G.context, R.string.login_fail, Toast.LENGTH_LONG).show()
                }
            }, object :OnResultListener<Throwable>{
                // A failure of the first request is reported through G.showError with this
                // activity, while a failure of the second stage only shows a toast.
                override fun onResult(t: Throwable) {
                    if(!Utils.isDestroyedOrDetached(this@LoginActivity))
                        showProgress(false)

                    G.showError(this@LoginActivity, R.string.connection_problem)
                }
            })
        }
    }

    private fun isEmailValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun isPasswordValid(password: String): Boolean {
        // At least five characters are required: "abcd" is rejected and "abcde" passes. The check
        // counts only the length, not the characters.
        return password.length > 4
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @SuppressLint("ObsoleteSdkInt")
    private fun showProgress(show: Boolean) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The system's short animation duration is used for both fades.
            val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

            // Visibility is set at once and set again in onAnimationEnd, so the final state holds
            // even if the fade is cut short.
            uiLoginForm!!.visibility = if (show) View.GONE else View.VISIBLE
            uiLoginForm!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                    (if (show) 0 else 1).toFloat()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    uiLoginForm!!.visibility = if (show) View.GONE else View.VISIBLE
                }
            })

            // The progress view mirrors the form: it is visible with alpha 1 when the form is
            // hidden, and hidden when the form is shown.
            uiLoginProgress!!.visibility = if (show) View.VISIBLE else View.GONE
            uiLoginProgress!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                    (if (show) 1 else 0).toFloat()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    uiLoginProgress!!.visibility = if (show) View.VISIBLE else View.GONE
                }
            })
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            uiLoginProgress!!.visibility = if (show) View.VISIBLE else View.GONE
            uiLoginForm!!.visibility = if (show) View.GONE else View.VISIBLE
        }
    }

    // id and bundle are not read, so every loader this creates runs the same query for email rows
    // of the profile contact.
    override fun onCreateLoader(id: Int, bundle: Bundle): android.content.CursorLoader {
        return android.content.CursorLoader(this,
                // Retrieve data rows for the device user's 'profile' contact.
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY), ProfileQuery.projection,

                // Select only email addresses.
                ContactsContract.Contacts.Data.MIMETYPE + " = ?", arrayOf(ContactsContract.CommonDataKinds.Email
                .CONTENT_ITEM_TYPE),

                // Show primary email addresses first. Note that there won't be
                // a primary email address if the user hasn't specified one.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC")
    }

    // Column 0 is Email.ADDRESS because of the order in ProfileQuery.projection. On an empty
    // cursor, isAfterLast is already true after moveToFirst, so the loop is skipped and an empty
    // list is shown.
    override fun onLoadFinished(cursorLoader: Loader<Cursor>, cursor: Cursor) {
        val emails = ArrayList<String>()
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            emails.add(cursor.getString(0))
            cursor.moveToNext()
        }

        populateEmailSuggestions(emails)
    }

    // Nothing is kept from the cursor, so there is nothing to release here; the adapter holds its
    // own copied list of strings.
    override fun onLoaderReset(cursorLoader: Loader<Cursor>) {

    }

    // The order of this array fixes the column indexes that onLoadFinished reads.
    private interface ProfileQuery {
        companion object {
            val projection = arrayOf(
                    ContactsContract.CommonDataKinds.Email.ADDRESS,
                    ContactsContract.CommonDataKinds.Email.IS_PRIMARY
            )
        }
    }
    // The clicked view is compared by equality against each synthetic view reference, and a view
    // that matches none of them does nothing.
    override fun onClick(v:View){
        when(v){
            (uiBack)->{
                onBackPressed()
            }
            (uiPasswordVisibility)->{
                // The field counts as masked only when its inputType is exactly TYPE_CLASS_TEXT or
                // TYPE_TEXT_VARIATION_PASSWORD. Any other value takes the else branch and masks
                // the field.
                if(uiPassword.inputType==InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    uiPassword.inputType = InputType.TYPE_CLASS_TEXT
                    uiPasswordVisibility.setText(R.string.hide)
                }else {
                    uiPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    // The transformation method is set explicitly as well, so the characters are
                    // hidden again as dots.
                    uiPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                    uiPasswordVisibility.setText(R.string.show)
                }
                // This puts the cursor back at the end of the text after the input type changes.
                uiPassword.setSelection(uiPassword.text.length)
            }
            (uiForgotPassword)->{
                val email = uiEmail.text.toString()
                // The current email text is passed as typed, and it may be empty or invalid.
                FindAccountActivity.start(this, email)
            }
            (uiLogin)->{
                attemptLogin()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Set up the login form.
        uiPassword.setOnEditorActionListener(TextView.OnEditorActionListener { textView, id, keyEvent ->
            if (id == this@LoginActivity.resources.getInteger(R.integer.login_action) || id == EditorInfo.IME_NULL) {
                attemptLogin()
                return@OnEditorActionListener true
            }
            false
        })
        uiBack.setOnClickListener(this)
        uiPasswordVisibility.setOnClickListener(this)
        uiForgotPassword.setOnClickListener(this)
        uiLogin.setOnClickListener(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each non-null fragment gets the same permission result after the activity's own super
        // call.
        var frags = supportFragmentManager.fragments
        if (frags != null)
            for (f in frags) {
                if (f != null)
                    f.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
    }
}
