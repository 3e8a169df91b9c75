/*
 * Shows a filterable list of text/data pairs in a dialog and reports which pair the user taps.
 * Callers fill the master list through addItem before the view is created. onViewCreated then
 * gives the adapter its own copy of that list. Each keystroke in the search field refills the
 * adapter from the master list by case-insensitive substring match. A tap passes the row's text
 * and data to callback and dismisses the dialog, and pausing also dismisses it.
 */
package com.dramelor.ziktalk2.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView

import androidx.fragment.app.DialogFragment

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.ui.DialogSearchListFragmentItem
import com.dramelor.ziktalk2.ui.view.SearchListItemView

import java.util.Locale

class DialogSearchListFragment : DialogFragment() {
    companion object {
        fun newInstance(): DialogSearchListFragment {
            return DialogSearchListFragment()
        }
    }

    /**
     * Reuses convertView when one is given. The click listener is attached only when a new row
     * view is built, so the same listener serves whatever item the view is later bound to.
     */
    inner class ItemAdapter(context: Context, resource: Int, objects: List<DialogSearchListFragmentItem>) : ArrayAdapter<DialogSearchListFragmentItem>(context, resource, objects) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            var itemView = convertView as SearchListItemView?
            if (itemView == null) {
                itemView = SearchListItemView(context)
                itemView.isClickable = true
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Reads text and data from the tapped view rather than from the item
                        // captured here, so a recycled row reports the item it currently shows.
                        val itemView = view as SearchListItemView
                        if (callback != null) {
                            callback?.invoke(itemView.mText, itemView.mData)
                        }
                        dismiss()
                    }
                })
            }
            itemView.bind(item!!.mText, item.mData)
            return itemView
        }
    }

    /**
     * Master list of every added item, with an initial capacity of 500. The adapter never holds it
     * directly, so filtering cannot remove entries from it.
     */
    private val items: ArrayList<DialogSearchListFragmentItem> = ArrayList<DialogSearchListFragmentItem>(500)
    private var adapter: ItemAdapter? = null

    var searchQuery: String? = null
    var callback: ((String, String) -> Unit)? = null

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_dialog_search_list, null)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The dialog does not survive the host going to the background; it closes as soon as it is
        // paused.
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Clears the placeholder text on tap
        requireView().findViewById<EditText>(R.id.uiSearchInput).setOnClickListener { view ->
            if (requireView().findViewById<EditText>(R.id.uiSearchInput).text.toString() == resources.getString(R.string.search))
                requireView().findViewById<EditText>(R.id.uiSearchInput).setText("")
        }
        requireView().findViewById<EditText>(R.id.uiSearchInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val adapter = adapter
                if (adapter != null) {
                    // Lowercased with the same default locale as addItem, so "Se" becomes "se" and
                    // matches an item stored as "seoul". Empty text matches every item because
                    // indexOf("") returns 0.
                    val searchingText = s.toString().lowercase(Locale.getDefault())
                    // Turns off per-add refreshes while the list is rebuilt; the single
                    // notifyDataSetChanged call below redraws once.
                    adapter.setNotifyOnChange(false)
                    adapter.clear()
                    for (item in items) {
                        if (item.mTextLowercased.indexOf(searchingText) != -1) {
                            adapter.add(item)
                        }
                    }
                    adapter.setNotifyOnChange(true)
                    adapter.notifyDataSetChanged()
                }
            }
        })

        // ArrayAdapter.clear() and add() change the list they were given, so the adapter gets a
        // copy and leaves items untouched.
        val tempList = ArrayList<DialogSearchListFragmentItem>()
        tempList.addAll(items)
        adapter = ItemAdapter(requireContext(), 0, tempList)
        requireView().findViewById<ListView>(R.id.uiList).adapter = adapter
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // requestFeature must run before the dialog's content is set, which is why it happens here
        // in onCreateDialog.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    fun addItem(text: String, data: String) {
        // Stores a lowercased copy of the text once, so filtering does not lowercase every item on
        // each keystroke.
        items.add(DialogSearchListFragmentItem(text, text.lowercase(Locale.getDefault()), data))
    }
}
