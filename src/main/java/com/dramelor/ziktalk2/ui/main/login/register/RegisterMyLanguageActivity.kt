/*
 * Lets the user pick a native language from a scrollable list during registration, shows the pick
 * with its flag and name, and stores it before the next registration screen opens. The inner
 * adapter draws each language code as a CommonSelectLanguageItemView and highlights the row equal
 * to the activity's selectedLanguage. Tapping a row calls updateSelectedLanguage, which refreshes
 * the header, toggles Next and redraws the list. onCreate fills the list, then restores the
 * selection from saved state or guesses it from the current locale and scrolls to it. Next writes
 * the language and device identifiers into RegisterDataPromise, saves it and opens
 * RegisterLearningLanguageActivity.
 */
package com.dramelor.ziktalk2.ui.main.login.register

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.GlobalUtils
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.RegisterDataPromise
import com.dramelor.ziktalk2.ui.common.CommonSelectLanguageItemView
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import com.dramelor.ziktalk2.utils.RArrays
import com.github.siyamed.shapeimageview.CircularImageView

class RegisterMyLanguageActivity : AppCompatActivity(), View.OnClickListener {

    private var adapter = RegisterMyLanguageAdapter()
    /**
     * An empty string means nothing is selected. The adapter compares each row's code against this
     * value to pick the highlight colour, and onClick refuses to continue while it is empty.
     */
    private var selectedLanguage = ""

    inner class RegisterMyLanguageViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView)

    inner class RegisterMyLanguageAdapter : RecyclerView.Adapter<RegisterMyLanguageViewHolder>() {
        private var endlessScrollListener: EndlessScrollListener? = null
        private var mDatas = ArrayList<String>()

        override fun onBindViewHolder(holder: RegisterMyLanguageViewHolder, position: Int) {
            ZLog.d("RegisterMyLanguageActivity", "Adapter.onBindViewHolder : pos=$position")
            // mDatas is read only when the position lies inside the list, so an out-of-range
            // position skips binding but can still reach the scroll check below.
            if (position < itemCount) {
                val item = mDatas[position]
                val view = holder.itemView as CommonSelectLanguageItemView

                view.bindLanguage(item)
                // Both branches set a colour because item views are reused; a row highlighted once
                // would otherwise keep the colour after being rebound to another language.
                if (item == selectedLanguage)
                    view.findViewById<LinearLayout>(R.id.uiRoot).setBackgroundColor(ContextCompat.getColor(G.context, R.color.register_language_selected_color))
                else
                    view.findViewById<LinearLayout>(R.id.uiRoot).setBackgroundColor(ContextCompat.getColor(G.context, R.color.white))
            }

            // Fires on the fifth-from-last row, for example position 195 of 200 codes, and again
            // whenever that row is rebound, such as after notifyDataSetChanged.
            if (position == itemCount - 5)
                endlessScrollListener?.onScroll(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegisterMyLanguageViewHolder {
            // Item views are built in code, so parent and viewType are not used. The click handler
            // reads f.mLanguageCode at click time, so it reports the language the view was last
            // bound to.
            val f = CommonSelectLanguageItemView(this@RegisterMyLanguageActivity)
            f.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    updateSelectedLanguage(f.mLanguageCode)
                }
            })

            return RegisterMyLanguageViewHolder(f)
        }

        fun setEndlessScrollListener(l: EndlessScrollListener) {
            this.endlessScrollListener = l
        }

        fun setDataList(dataList: ArrayList<String>) {
            // Keeps the caller's list by reference and does not notify the RecyclerView, so
            // callers must set it before the first layout or refresh afterwards.
            this.mDatas = dataList
        }

        override fun getItemCount(): Int {
            return mDatas.size
        }

        fun getDataList(): ArrayList<String> {
            // Returns the live backing list, so the clear() in onCreate empties the adapter's
            // current data in place.
            return mDatas
        }
    }

    /**
     * Also called with an empty code when the restored state holds no selection; the else branch
     * then hides the header and disables Next.
     */
    private fun updateSelectedLanguage(languageCode: String) {
        selectedLanguage = languageCode

        if (selectedLanguage.isNotEmpty()) {
            val countryCode = G.countryCodeOf(languageCode)

            val flagView = findViewById<CircularImageView>(R.id.uiSelectedCountryIcon)

            if (countryCode != null) {
                // The drawable name is "flag_" plus the lower-cased country code, so "US" looks up
                // flag_us. getIdentifier returns 0 when no such drawable exists, and the flag is
                // then hidden.
                val resourceId: Int = resources
                    .getIdentifier("flag_" + countryCode.toLowerCase(), "drawable",
                        G.context.packageName)
                if (resourceId != 0) {
                    flagView.setImageResource(resourceId)

                    flagView.visibility = View.VISIBLE
                } else
                    flagView.visibility = View.GONE
            } else
                flagView.visibility = View.GONE

            findViewById<TextView>(R.id.uiSelectedLanguageName)
                .text = RArrays.getWorldLanguageByCode(languageCode)

            // Redraws every row so the old highlight is cleared and the new one appears.
            adapter.notifyDataSetChanged()

            findViewById<LinearLayout>(R.id.uiHolderSelectedLanguage)
                .visibility = View.VISIBLE

            findViewById<Button>(R.id.uiNext).isEnabled = true
        } else {
            // INVISIBLE rather than GONE keeps the header's space, so the list does not shift when
            // a selection appears.
            findViewById<LinearLayout>(R.id.uiHolderSelectedLanguage)
                .visibility = View.INVISIBLE

            findViewById<Button>(R.id.uiNext).isEnabled = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key that onCreate reads back with a non-null assertion.
        outState.putString("selectedLanguageCode", selectedLanguage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("RegisterMyLanguageActivity", "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_language)

        findViewById<TextView>(R.id.uiGuide)
            .text = G.context.getText(R.string.select_native_language)

        // onClick later reads this shared registration data through getInstance() with a non-null
        // assertion.
        RegisterDataPromise.load()

        adapter.setEndlessScrollListener(object :
            EndlessScrollListener {
            // Updates the timestamp only when more than 10 ms have passed since the last recorded
            // call. It always returns true.
            private var lastLoadTime: Long = 0
            override fun onScroll(position: Int): Boolean {
                ZLog.d("RegisterMyLanguageActivity", "onLoadMore : position=$position")

                val activeTime = System.currentTimeMillis()
                if (activeTime - lastLoadTime > 10) {
                    lastLoadTime = activeTime
                }
                return true
            }
        })

        findViewById<RecyclerView>(R.id.uiList).adapter = adapter
        findViewById<RecyclerView>(R.id.uiList).setHasFixedSize(true)
        // With 360 dp of extra layout space, more rows than fit on screen are laid out and kept
        // bound, up to 999 cached off-screen views.
        findViewById<RecyclerView>(R.id.uiList).setItemViewCacheSize(999)
        findViewById<RecyclerView>(R.id.uiList).layoutManager =
            ExtraLinearLayoutManager(this).apply { withExtraLayoutSpace(Utils.dpToPx(360)) }

        adapter.getDataList().clear()
        // Copied into a new ArrayList so the adapter owns a mutable list separate from the RArrays
        // result.
        adapter.setDataList(ArrayList(RArrays.getWorldLanguagesCodeArranged().toList()))

        if (savedInstanceState != null) {
            // onSaveInstanceState always writes this key, which the non-null assertion relies on.
            selectedLanguage = savedInstanceState.getString("selectedLanguageCode")!!

            updateSelectedLanguage(selectedLanguage)
        } else {
            // Exact locale match first, then a language prefix match; English falls back to en_US
            var languageCode = GlobalUtils.getCurrentLocale().toString()
            val languageOnly = GlobalUtils.getCurrentLocale().language
            // Example: locale fr_CA gives "fr_CA". If that code is absent, the first code starting
            // with "fr" is chosen. If none matches, selectedLanguage stays empty and no row is
            // highlighted.
            val found = adapter.getDataList().contains(languageCode)
            if (found)
                updateSelectedLanguage(languageCode)
            else if (languageOnly != "en") {
                val matchedLanguage = adapter.getDataList().firstOrNull { code ->
                    code.startsWith(languageOnly)
                }
                if (matchedLanguage != null) {
                    updateSelectedLanguage(matchedLanguage)
                }
            } else {
                languageCode = "en_US"
                updateSelectedLanguage(languageCode)
            }

            // indexOf returns -1 for an empty selection, so the list scrolls only when a language
            // was chosen.
            val index = adapter.getDataList().indexOf(selectedLanguage)
            if (index > -1 && index < adapter.getDataList().size)
                findViewById<RecyclerView>(R.id.uiList).layoutManager!!.scrollToPosition(index)
        }

        findViewById<Button>(R.id.uiNext).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Next is the only view given this listener, found again by id for the comparison.
        if (v == findViewById<Button>(R.id.uiNext)) {
            if (selectedLanguage.isEmpty()) {
                Toast.makeText(
                    G.context,
                    R.string.error_invalid_native_language_selection,
                    Toast.LENGTH_SHORT
                ).show()
                return
            }

            // Device identifiers are filled in only when missing or empty, so returning to this
            // screen keeps values already stored.
            val registerDataPromise = RegisterDataPromise.getInstance()!!
            registerDataPromise.nativeLanguage = selectedLanguage
            var deviceId = registerDataPromise.deviceId
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = Utils.getDeviceUuid()
                registerDataPromise.deviceId = deviceId
            }
            var deviceId2 = registerDataPromise.deviceId2
            if (deviceId2 == null || deviceId2.isEmpty()) {
                deviceId2 = Utils.getOrCreateInstallUuid(this)
                registerDataPromise.deviceId2 = deviceId2
            }

            // Persisted before the next screen opens so later steps see the native language and
            // identifiers.
            RegisterDataPromise.save()
            startActivity(
                Intent(
                    this,
                    RegisterLearningLanguageActivity::class.java
                )
            )
        }
    }
}
