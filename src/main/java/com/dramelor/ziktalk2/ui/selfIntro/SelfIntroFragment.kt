/*
 * Lets the user edit their profile introduction and save it to the server. The field is seeded
 * from G.userProfile?.intro. A live counter replaces the {s} placeholder of the intro_length
 * string with the current character count, both at start and after every edit. Save checks the
 * length, shows a CommonIndicator and sends the text. The same indicator is handed to the success
 * handler from GlobalProfile and to the error listener from G, so both outcomes receive it.
 */
package com.dramelor.ziktalk2.ui.selfIntro

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.global.GlobalProfile
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.ui.common.CommonIndicator

class SelfIntroFragment : Fragment(), OnClickListener {
  companion object {
    fun newInstance(): SelfIntroFragment {
      return SelfIntroFragment()
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    ZLog.d("SelfIntroFragment", "onCreateView")

    return inflater.inflate(R.layout.activity_self_intro, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    requireView().findViewById<EditText>(R.id.uiIntroduction).setText(G.userProfile?.intro)
    // Puts the cursor after the seeded text so typing continues at the end. With a null intro the
    // field is empty and the selection is 0.
    requireView().findViewById<EditText>(R.id.uiIntroduction).setSelection(requireView().findViewById<EditText>(R.id.uiIntroduction).text.length)
    val s = G.context.getString(R.string.intro_length)
    // For example, a 42-character intro turns "{s}" in the template into "42".
    requireView().findViewById<TextView>(R.id.uiCharacterLength).text = s.replace("{s}", requireView().findViewById<EditText>(R.id.uiIntroduction).text.length.toString())

    // Makes links in the agreement guide respond to taps; without a LinkMovementMethod the link
    // spans would show but do nothing when pressed.
    requireView().findViewById<TextView>(R.id.uiAgreementGuide).movementMethod = LinkMovementMethod.getInstance()

    requireView().findViewById<EditText>(R.id.uiIntroduction).addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      // Recounts from the EditText itself rather than from the callback arguments, so the label
      // matches the whole current text.
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val st = getString(R.string.intro_length)
        requireView().findViewById<TextView>(R.id.uiCharacterLength).text = st.replace("{s}", requireView().findViewById<EditText>(R.id.uiIntroduction).text.length.toString())
      }

      override fun afterTextChanged(s: Editable?) {}
    })

    requireView().findViewById<Button>(R.id.uiSave).setOnClickListener(this)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onClick(v: View?) {
    ZLog.d("SelfIntroFragment", "onClick")

    when (v) {
      // Matches by view identity, so only the Save button reaches this branch and other clicks do
      // nothing.
      requireView().findViewById<Button>(R.id.uiSave) -> {
        val introduction = requireView().findViewById<EditText>(R.id.uiIntroduction).text.toString()
        // Accepted length is 20 to 500 characters inclusive. 19 characters shows the too-short
        // toast and 501 the too-long one, and neither sends a request.
        if (introduction.length < 20) {
          Toast.makeText(G.context, R.string.error_too_short_intro, Toast.LENGTH_LONG).show()
          return
        }
        if (introduction.length > 500) {
          Toast.makeText(G.context, R.string.error_too_long_intro, Toast.LENGTH_LONG).show()
          return
        }
        val indicator = CommonIndicator.show(requireActivity(), false)
        // The packet carries user id, ticket and the new text, and the outcome is reported only
        // through the two callbacks.
        NexusAddress.getUserProfileString(IdTicketCustomPacket(G.userId, G.ticket, introduction), GlobalProfile.getUpdateHandler(activity, indicator, null), G.createErrorListener(activity, indicator))
      }
    }
  }
}
