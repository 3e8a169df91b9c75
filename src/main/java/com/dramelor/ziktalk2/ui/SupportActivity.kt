/*
 * On Send, checks the message and builds a mailto intent carrying the subject and text. It then
 * lets the user choose a mail app and closes the screen.
 */
package com.dramelor.ziktalk2.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R

/** Support and feedback: the typed message goes to the support address through the user's mail app. */
class SupportActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        findViewById<Button>(R.id.uiSend).setOnClickListener {
            // The text is trimmed first, so a message of spaces alone counts as empty and nothing
            // is sent.
            val message = findViewById<EditText>(R.id.uiMessage).text.toString().trim()
            if (message.isEmpty()) {
                Toast.makeText(G.context, R.string.error_empty_field, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // ACTION_SENDTO with a mailto URI limits the offered apps to those that handle email.
            val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@appsite.example"))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support) + if (G.isGuest()) "" else " (ID ${G.userId})")
                .putExtra(Intent.EXTRA_TEXT, message)
            startActivity(Intent.createChooser(mail, getString(R.string.support)))
            // The screen closes right after the chooser starts, so the message survives only in
            // the mail app's draft.
            finish()
        }
    }
}
