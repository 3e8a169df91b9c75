/*
 * Asks for a phone number with a country dial code and hands the combined number to phone
 * verification. onCreate fills a spinner with G.countryInfos and preselects the entry whose
 * country code matches the current locale's country. SpinAdapter shows only "+code" in the closed
 * spinner and "name (+code)" in the dropdown. onButtonNext reads the selection and the typed
 * number, stores them and the combined string in RegisterDataPromise, saves, and opens
 * RegisterVerifyPhoneActivity.
 */
package com.dramelor.ziktalk2.ui.main.login.register

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.GlobalUtils
import com.dramelor.ziktalk2.data.CountryInfo
import com.dramelor.ziktalk2.data.RegisterDataPromise

class RegisterPhoneNumberActivity : AppCompatActivity() {

    /**
     * Example: dial code 82 and number 1012345678 give phone "+82-1012345678". The number is
     * stored as typed, without trimming or validation.
     */
    fun onButtonNext(view: View) {
        val registerData = RegisterDataPromise.getInstance()
        val phoneCode = (findViewById<Spinner>(R.id.uiSpinnerPhoneCode).selectedItem as CountryInfo).phoneCode
        val phoneNumber = findViewById<EditText>(R.id.uiPhoneNumber).text.toString()
        registerData!!.phoneCode = phoneCode
        registerData.phoneNumber = phoneNumber
        registerData.phone = "+$phoneCode-$phoneNumber"

        RegisterDataPromise.save()
        RegisterVerifyPhoneActivity.open(this, registerData.phone ?: "")
    }

    private lateinit var mSpinnerAdapter: SpinAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_phone_number)

        RegisterDataPromise.load()

        val codeAndNumber = ArrayList<String>()
        // Defaults to the first country when nothing matches. The comparison ignores case, and if
        // several entries match, the last one wins.
        var selIdx = 0
        for ((i, countryInfo) in G.countryInfos.withIndex()) {
            codeAndNumber.add(countryInfo.name + " (+" + countryInfo.phoneCode + ")")
            if (countryInfo.countryCode.equals(GlobalUtils.getCurrentLocale().country, ignoreCase = true))
                selIdx = i
        }
        mSpinnerAdapter = SpinAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            G.countryInfos.toTypedArray()
        )
        findViewById<Spinner>(R.id.uiSpinnerPhoneCode).adapter = mSpinnerAdapter
        findViewById<Spinner>(R.id.uiSpinnerPhoneCode).setSelection(selIdx)
    }

    inner class SpinAdapter(context: Context, resource: Int, mValues: Array<CountryInfo>) :
        ArrayAdapter<CountryInfo>(context, resource, mValues) {
        /**
         * getItem and getCount read this array directly, so the spinner's positions line up with
         * G.countryInfos and selIdx.
         */
        private val countryInfos = mValues

        @SuppressLint("InflateParams", "SetTextI18n")
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Inflates a fresh view on every call instead of reusing convertView.
            val retView = layoutInflater.inflate(R.layout.view_text_list_item, null) as TextView
            val countryInfo: CountryInfo = getItem(position)
            retView.text = countryInfo.name + " (+" + countryInfo.phoneCode + ")"
            return retView
        }

        override fun getItem(position: Int): CountryInfo {
            return countryInfos[position]
        }

        override fun getCount(): Int {
            return countryInfos.size
        }

        /**
         * Uses the position itself as the item id.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("SetTextI18n", "ViewHolder", "InflateParams")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val retView = layoutInflater.inflate(R.layout.view_text_list_item, null) as TextView
            // The closed spinner shows only the dial code, for example "+82", while the dropdown
            // also shows the country name.
            retView.text = "+" + countryInfos[position].phoneCode
            return retView
        }
    }
}
