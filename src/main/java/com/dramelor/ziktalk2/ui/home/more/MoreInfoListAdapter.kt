/*
 * Feeds a ListView with a mixed list of MoreInfo rows, turning each entry into one of three row
 * layouts: a short separator, a full separator line, or a title/value row. getItemViewType sorts
 * each entry by its runtime class into codes 0 to 2, and getView uses that code both to pick the
 * layout and to decide whether a recycled view can be returned untouched. Title/value rows keep
 * their TextViews in a holder stored in the view tag, so recycled rows are rebound without
 * searching the layout again. The list passed to the constructor is kept by reference, not copied.
 */
package com.dramelor.ziktalk2.ui.home.more

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dramelor.ziktalk2.R

class MoreInfoListAdapter(context: Context?, mInfos: ArrayList<MoreInfo>) : BaseAdapter() {
    private var inflater: LayoutInflater
    private var infos: ArrayList<MoreInfo> = mInfos

    override fun getCount(): Int {
        return infos.size
    }

    override fun getItem(i: Int): Any = infos[i]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * The code returned must stay below getViewTypeCount, so 0, 1 and 2 line up with the three
     * layouts that getView inflates.
     */
    override fun getItemViewType(position: Int): Int {
        return when (infos[position]) {
            is MoreSeparatorShortInfo -> 0
            is MoreSeparatorInfo -> 1
            is MoreTitleValueInfo -> 2
            else -> -1
        }
    }

    /**
     * Must match the number of distinct codes from getItemViewType so the list keeps a separate
     * recycle pool for each layout.
     */
    override fun getViewTypeCount(): Int = 3

    override fun getView(i: Int, convertView: View?, container: ViewGroup?): View? {
        var view: View? = convertView

        val type = getItemViewType(i)
        val info = infos[i]
        when (type) {
            // Separator rows show no item data, so a recycled view can be handed back as it is;
            // the list only offers a convertView that was made for the same view type.
            0 -> {
                if (view != null) {
                    return view
                }

                view = inflater.inflate(R.layout.view_common_separator_1px, container, false)
                view.tag = MoreSeparatorShortInfoHolder()
            }

            1 -> {
                if (view != null) {
                    return view
                }

                view = inflater.inflate(R.layout.view_separator_line, container, false)
                view.tag = MoreSeparatorInfoHolder()
            }

            // Title/value rows are the only ones bound to data, so every call rewrites all four
            // texts; a recycled row would otherwise still show the previous item's values.
            2 -> {
                val holder: MoreTitleValueInfoHolder
                if (view == null) {
                    // First use of a new row: inflate it, look up its four TextViews once and keep
                    // them in a holder in the tag, so later reuse skips findViewById.
                    view = inflater.inflate(R.layout.more_title_value_info, container, false)
                    holder = MoreTitleValueInfoHolder()
                    holder.setUITitle(view.findViewById(R.id.uiTitle))
                    holder.setUIWarningMessage(view.findViewById(R.id.uiWarningMessage))
                    holder.setUIPlaceHolder(view.findViewById(R.id.uiPlaceholder))
                    holder.setUIValue(view.findViewById(R.id.uiValue))
                    view.tag = holder
                } else {
                    // A recycled view of type 2 was created in the branch above, so its tag is
                    // this holder.
                    holder = view.tag as MoreTitleValueInfoHolder
                }
                val titleValueInfo = info as MoreTitleValueInfo

                holder.getUIWarningMessage().text = titleValueInfo.getWarningMessage()
                holder.getUIValue().text = titleValueInfo.getValue()
                holder.getUIPlaceHolder().text = titleValueInfo.getPlaceHolder()
                holder.getUITitle().text = titleValueInfo.getTitle()
            }

            else -> {
            }
        }
        return view
    }

    /**
     * Caches the four TextViews of one title/value row; all four are set right after inflation,
     * before any getter is used.
     */
    inner class MoreTitleValueInfoHolder {
        lateinit var mUITitle: TextView
        lateinit var mUIWarningMessage: TextView
        lateinit var mUIPlaceHolder: TextView
        lateinit var mUIValue: TextView

        fun getUIPlaceHolder(): TextView {
            return mUIPlaceHolder
        }

        fun getUITitle(): TextView {
            return mUITitle
        }

        fun getUIValue(): TextView {
            return mUIValue
        }

        fun getUIWarningMessage(): TextView {
            return mUIWarningMessage
        }

        fun setUIPlaceHolder(text: TextView) {
            mUIPlaceHolder = text
        }

        fun setUITitle(text: TextView) {
            mUITitle = text
        }

        fun setUIValue(text: TextView) {
            mUIValue = text
        }

        fun setUIWarningMessage(text: TextView) {
            mUIWarningMessage = text
        }
    }

    inner class MoreSeparatorInfoHolder
    inner class MoreSeparatorShortInfoHolder

    /**
     * Obtains the inflater from the passed context as the layout inflater system service.
     */
    init {
        inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
