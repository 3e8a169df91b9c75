/*
 * A dialog that lists selectable language codes in a RecyclerView. onCreate copies the arranged
 * codes from RArrays into languageCodes, then wraps each code in a LanguageInfo in the adapter.
 * Each row view gets a click listener when it is created. A click sends the row's current code to
 * onSelectedListener and then dismisses the dialog.
 */
package com.dramelor.ziktalk2.ui.common

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.ui.dialog.BaseDialog
import com.dramelor.ziktalk2.utils.RArrays
import kotlinx.android.synthetic.main.fragment_common_select_dialog.*

class CommonSelectLanguageDialog(context: Context, val onSelectedListener: (String) -> Unit) : BaseDialog(context) {
    // Filled in onCreate by appending, and kept only as the source for the adapter items.
    private var languageCodes: MutableList<String> = mutableListOf()
    private var adapter = CommonSelectLanguageAdapter()

    fun setSelectedCode(languageCode: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_common_select_dialog)

        languageCodes.addAll(RArrays.getLearningLanguagesCodeArranged())
        uiList.adapter = adapter
        // setHasFixedSize tells the RecyclerView that item changes do not change its own size. The
        // cache keeps up to 20 off-screen rows without rebinding them.
        uiList.setHasFixedSize(true)
        uiList.setItemViewCacheSize(20)

        uiList.layoutManager = LinearLayoutManager(context)

        // With no codes, the adapter stays empty and is never notified.
        if (languageCodes.isEmpty()) return

        adapter.items.clear()
        for (languageCode in languageCodes)
            adapter.items.add(LanguageInfo(languageCode))
        // Items are cleared and rebuilt, so one full notifyDataSetChanged redraws the whole list.
        adapter.notifyDataSetChanged()
    }

    companion object {
        fun show(activity: AppCompatActivity, onSelectedListener: (String) -> Unit) {
            CommonSelectLanguageDialog(activity, onSelectedListener).show()
        }
    }

    inner class LanguageInfo(val mCode: String)

    inner class CommonSelectLanguageAdapter : RecyclerView.Adapter<CommonSelectLanguageViewHolder>() {
        val items = ArrayList<LanguageInfo>()
        private var scrollListener: EndlessScrollListener? = null

        override fun onBindViewHolder(holder: CommonSelectLanguageViewHolder, position: Int) {
            ZLog.d("CommonSelectLanguageDialogFragment", "Adapter.onBindViewHolder : pos=$position")
            if (position < itemCount) {
                // Binding writes the item's code into the reused row view.
                val item = items[position]
                (holder.itemView as CommonSelectLanguageItemView).bindLanguage(item.mCode)
            }

            if (position == itemCount - 5)
                scrollListener?.onScroll(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonSelectLanguageViewHolder {
            // A row's click handler reads mLanguageCode at click time. A recycled row therefore
            // reports the code it was bound to most recently, not the one it was created for.
            val languageView = CommonSelectLanguageItemView(context)

            languageView.setOnClickListener {
                setSelectedCode(languageView.mLanguageCode)
                onSelectedListener(languageView.mLanguageCode)
                // The listener runs before dismiss, so the choice is delivered while the dialog is
                // still showing.
                dismiss()
            }
            return CommonSelectLanguageViewHolder(languageView)
        }

        override fun getItemCount(): Int = items.size
    }

    // The holder only carries the row view, and binding reaches it through itemView.
    inner class CommonSelectLanguageViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView) {
    }
}
