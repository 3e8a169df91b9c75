/*
 * Lets the user pick one language to learn from a scrolling list, shows the choice with its flag,
 * and saves it to RegisterDataPromise before opening RegisterNameActivity. The inner adapter binds
 * language codes to CommonSelectLanguageItemView rows. Tapping a row calls updateSelectedLanguage,
 * which stores the code, fills the summary area, enables Next and redraws the rows so that only
 * the matching one is highlighted. selectedLanguage is the one piece of state shared by the
 * activity, the adapter's binding and the saved instance state. It survives recreation under the
 * key "selectedLanguageCode".
 */
package com.dramelor.ziktalk2.ui.main.login.register

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.RegisterDataPromise
import com.dramelor.ziktalk2.ui.common.CommonSelectLanguageItemView
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import com.dramelor.ziktalk2.utils.RArrays
import kotlinx.android.synthetic.main.activity_register_language.*

class RegisterLearningLanguageActivity : AppCompatActivity(), View.OnClickListener {
    private val adapter = RegisterLearningLanguageAdapter()
    // An empty string means nothing is selected: the summary is hidden and Next is disabled.
    private var selectedLanguage = ""

    inner class RegisterLearningLanguageViewHolder(private val containerView: View) :
        RecyclerView.ViewHolder(containerView)

    // The flag is found by drawable name, "flag_" plus the lowercased country code from
    // G.countryCodeOf, so "US" looks up "flag_us". A null country code or a getIdentifier result
    // of 0 hides the icon so that no earlier flag stays visible.
    private fun updateSelectedLanguage(language: String) {
        this.selectedLanguage = language

        if (language.length > 0) {
            val countryCode = G.countryCodeOf(language)
            if (countryCode != null) {
                val resId = resources.getIdentifier(
                    "flag_" + countryCode.toLowerCase(),
                    "drawable",
                    G.context.packageName
                )
                if (resId != 0) {
                    uiSelectedCountryIcon.setImageResource(resId)
                    uiSelectedCountryIcon.visibility = View.VISIBLE
                } else {
                    uiSelectedCountryIcon.visibility = View.GONE
                }
            } else {
                uiSelectedCountryIcon.visibility = View.GONE
            }
            uiSelectedLanguageName.text = RArrays.getWorldLanguageByCode(language)
            // Rebinding every row clears the highlight on the previous choice and sets it on the
            // new one.
            adapter.notifyDataSetChanged() // 내부 Item 들 Selection Status 갱신

            uiHolderSelectedLanguage.visibility = View.VISIBLE
            uiNext.isEnabled = true
        } else {
            // INVISIBLE keeps the summary's space in the layout, unlike the GONE used for the
            // icon.
            uiHolderSelectedLanguage.visibility = View.INVISIBLE
            uiNext.isEnabled = false
        }
    }

    // Reacts only to uiNext. With no selection it shows a toast and stays on this screen.
    override fun onClick(view: View) {
        if (view == uiNext) {
            if (selectedLanguage.length == 0) {
                Toast.makeText(
                    G.context,
                    R.string.error_invalid_native_language_selection,
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                // A null instance throws here; onCreate calls RegisterDataPromise.load() before
                // any click can arrive. The level is always stored as 3.
                val c = RegisterDataPromise.getInstance()!!
                c.learningLanguage = selectedLanguage
                c.learningLanguageLevel = 3
                RegisterDataPromise.save()

                // Move next
                startActivity(Intent(this, RegisterNameActivity::class.java))
            }
        }
    }

    inner class RegisterLearningLanguageAdapter :
        RecyclerView.Adapter<RegisterLearningLanguageViewHolder>() {
        private var endlessScrollListener: EndlessScrollListener? = null
        private var languages: ArrayList<String> = ArrayList()

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RegisterLearningLanguageViewHolder {
            // Each row gets its listener once, at creation. The listener reads mLanguageCode at
            // click time, so a recycled row reports the language it was last bound to.
            val f = CommonSelectLanguageItemView(this@RegisterLearningLanguageActivity)
            f.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    updateSelectedLanguage(f.mLanguageCode)
                }
            })
            return RegisterLearningLanguageViewHolder(f)
        }

        override fun onBindViewHolder(
            holder: RegisterLearningLanguageViewHolder,
            position: Int
        ) {
            ZLog.d(TAG, "Adapter.onBindViewHolder : pos=$position")

            if (position < itemCount) {
                val language = languages.get(position)
                // The cast holds because onCreateViewHolder creates only
                // CommonSelectLanguageItemView. Both branches set the background, since a recycled
                // row keeps its old color otherwise.
                val f = holder.itemView as CommonSelectLanguageItemView
                f.bindLanguage(language)
                if (language.equals(selectedLanguage)) {
                    f.findViewById<LinearLayout>(R.id.uiRoot).setBackgroundColor(
                        ContextCompat.getColor(
                            G.context,
                            R.color.register_language_selected_color
                        )
                    )
                } else {
                    f.findViewById<LinearLayout>(R.id.uiRoot).setBackgroundColor(
                        ContextCompat.getColor(
                            G.context,
                            R.color.white
                        )
                    )
                }
            }

            // Fires only when the row exactly five from the end is bound; with 40 languages that
            // is position 35.
            if (position == itemCount - 5) {
                endlessScrollListener?.onScroll(position)
            }
        }

        override fun getItemCount(): Int {
            return languages.size
        }

        fun setEndlessScrollListener(endlessScrollListener: EndlessScrollListener) {
            this.endlessScrollListener = endlessScrollListener
        }

        /**
         * Swaps the list reference without notifying, which is why onCreate calls it before the
         * list is first laid out.
         */
        fun setLanguages(languages: ArrayList<String>) {
            this.languages = languages
        }

        fun getLanguages(): ArrayList<String> {
            return languages
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_language)

        uiGuide.text = G.context.getText(R.string.select_language)

        RegisterDataPromise.load()

        // The listener logs and moves lastLoadTime forward when more than 10 ms have passed since
        // the last update; it always returns true and adds no languages.
        adapter.setEndlessScrollListener(object : EndlessScrollListener {
            var lastLoadTime: Long = 0

            override fun onScroll(page: Int): Boolean {
                ZLog.d(TAG, "onLoadMore : position=$page")

                val current = System.currentTimeMillis()
                if (current - lastLoadTime > 10) {
                    lastLoadTime = current
                }
                return true
            }
        })

        uiList.adapter = adapter
        uiList.setHasFixedSize(true)
        // Keeps up to 999 off-screen rows cached rather than recycled.
        uiList.setItemViewCacheSize(999)
        val manager = ExtraLinearLayoutManager(this)
        manager.withExtraLayoutSpace(Utils.dpToPx(2 * 180))
        uiList.layoutManager = manager

        // clear() empties the old list, then a fresh ArrayList copy of the arranged codes replaces
        // it, so later changes to the adapter's list leave the RArrays data untouched.
        adapter.getLanguages().clear()
        adapter.setLanguages(
            ArrayList(
                RArrays.getLearningLanguagesCodeArranged()
                    .toList()
            )
        )

        // restore any saved data
        if (savedInstanceState != null) {
            // The force-unwrap relies on onSaveInstanceState always writing this key.
            // updateSelectedLanguage then runs even for an empty value, to set the initial hidden
            // summary and disabled Next.
            this.selectedLanguage = savedInstanceState.getString("selectedLanguageCode")!!
        }
        updateSelectedLanguage(selectedLanguage)

        uiNext.setOnClickListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    // Stores the current choice, even an empty one, so onCreate can restore it after recreation.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // save any persistent data
        outState.putString("selectedLanguageCode", this.selectedLanguage);
    }

    companion object {
        private const val TAG = "RegisterLearningLanguageActivity"
    }
}
