/*
 * Collects the user's name and an optional foreign name during registration, then routes to the
 * account step. onCreate prefills the name from RegisterDataPromise. Next checks that the name is
 * non-empty and at most 30 characters, stores both names, saves, and opens RegisterAccountActivity
 * for the "email" register type or RegisterWithExternalAccountActivity for any other.
 */
package com.dramelor.ziktalk2.ui.main.login.register

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.RegisterDataPromise

class RegisterNameActivity : AppCompatActivity(), View.OnClickListener {

    @SuppressLint("RtlHardcoded")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_name)

        val registerData = RegisterDataPromise.getInstance()!!
        findViewById<EditText>(R.id.uiName).setText(registerData.name ?: "")

        // LinkMovementMethod makes links inside the agreement text clickable.
        findViewById<TextView>(R.id.uiAgreementGuide).movementMethod = LinkMovementMethod.getInstance()

        findViewById<Button>(R.id.uiNext).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == findViewById<Button>(R.id.uiNext)) {
            val name = findViewById<EditText>(R.id.uiName).text.toString()
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(G.context, R.string.error_invalid_name, Toast.LENGTH_SHORT).show()
                return
            } else if (name.length > 30) {
                Toast.makeText(
                    G.context,
                    G.context.getString(R.string.error_name_length)
                        .replace("{s}", 30.toString()),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }

            // The foreign name is not validated, so an empty value is stored as-is.
            val foreignName = findViewById<EditText>(R.id.uiForeignName).text.toString()

            // Fetched through load() rather than getInstance(), with a non-null assertion.
            val registerData = RegisterDataPromise.load()!!
            registerData.name = findViewById<EditText>(R.id.uiName).text.toString()

            registerData.foreignName = foreignName
            RegisterDataPromise.save()

            // Any registerType other than exactly "email", including null, goes to the
            // external-account screen.
            val intent = if (registerData.registerType == "email")
                Intent(this, RegisterAccountActivity::class.java)
            else
                Intent(this, RegisterWithExternalAccountActivity::class.java)
            startActivity(intent)
        }
    }
}
