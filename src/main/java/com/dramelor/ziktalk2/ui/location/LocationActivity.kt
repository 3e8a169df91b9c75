/*
 * Lets the user pick a country from a searchable list and type a city, then sends both with the
 * user's id and ticket to updateLocation. The country code lives in the country field and the name
 * only in the view; the dialog callback sets both together. Save refuses to send without a code,
 * and the indicator it shows is handed to both response handlers.
 */
package com.dramelor.ziktalk2.ui.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.UpdateLocationPacket
import com.dramelor.ziktalk2.global.GlobalProfile
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.ui.activity.BaseActivity
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.DialogSearchListFragment

/** Edits the profile's city and country (a country code, shown by its name). */
class LocationActivity : BaseActivity() {
    /**
     * Code of the chosen country. It is reloaded from the profile on every onCreate, so a pick not
     * yet saved is lost when the activity is recreated.
     */
    private var country: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        val countryView = findViewById<TextView>(R.id.uiCountry)
        val cityView = findViewById<EditText>(R.id.uiCity)
        country = G.userProfile?.country
        // A code with no entry in countryNames, or no code at all, shows an empty label.
        countryView.text = G.countryNames[country] ?: ""
        cityView.setText(G.userProfile?.city)
        countryView.setOnClickListener {
            val dialog = DialogSearchListFragment.newInstance()
            // Sorted by shown name, not by code; each item keeps its code so the callback can
            // store it.
            G.countryNames.entries.sortedBy { it.value }.forEach { dialog.addItem(it.value, it.key) }
            dialog.callback = { name, code -> country = code; countryView.text = name }
            dialog.show(supportFragmentManager, null)
        }
        findViewById<Button>(R.id.uiSave).setOnClickListener {
            if (country.isNullOrEmpty()) {
                Toast.makeText(G.context, R.string.payout_method_detail_bank_info_country, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val indicator = CommonIndicator.show(this, false)
            // The city is only trimmed, so a blank field sends an empty city; unlike the country,
            // it is not checked.
            NexusAddress.updateLocation(UpdateLocationPacket(G.userId, G.ticket, cityView.text.toString().trim(), country),
                GlobalProfile.getUpdateHandler(this, indicator), G.createErrorListener(this, indicator))
        }
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, LocationActivity::class.java)
    }
}
