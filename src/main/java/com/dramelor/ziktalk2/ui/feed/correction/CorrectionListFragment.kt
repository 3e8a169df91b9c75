/*
 * Shows a text broken into short sentences as a scrolling list, each item pairing an original
 * sentence with a corrected one, and gathers the changed ones for the caller. newInstance packs
 * the text and any earlier corrections into the arguments; onViewCreated reads them, wires the
 * adapter and calls setContents, which either rebuilds the items by splitting the text or restores
 * them from saved state. Splitting runs in two stages that share the sentences list:
 * splitIntoSentences breaks at punctuation and new lines, then splitLongText cuts each part to
 * about 100 characters. buildCorrectionItems then matches each piece against the earlier
 * corrections, and hasCorrections, isValidInput and collectResult read the adapter's items back.
 */
package com.dramelor.ziktalk2.ui.feed.correction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.CorrectionData
import com.dramelor.ziktalk2.data.CorrectionInfoData
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import org.parceler.Parcels
import kotlin.math.abs

class CorrectionListFragment : Fragment() {
    /**
     * Holds the item list that setContents fills or replaces; every row is a CorrectionItemView
     * created on the fragment's activity.
     */
    inner class CorrectionListAdapter : RecyclerView.Adapter<CorrectionListViewHolder>() {
        private var endlessScrollListener: EndlessScrollListener? = null
        /**
         * Reassigned to a new list in setContents on restore, so a reference to the old list held
         * elsewhere goes stale.
         */
        var items : ArrayList<CorrectionInfoData> = ArrayList()

        fun setEndlessScrollListener(endlessScrollListener: EndlessScrollListener) {
            this.endlessScrollListener = endlessScrollListener
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: CorrectionListViewHolder, position: Int) {
            ZLog.d("CorrectionFragment", "Adapter.onBindViewHolder : pos=$position")

            if (position < itemCount) {
                val itemView = holder.itemView as CorrectionItemView
                itemView.bind(items[position])
            }

            // Fires the listener once, when the fifth row from the end is bound; with 12 items
            // that is position 7, and lists of fewer than five items never reach it.
            if (position == itemCount - 5) {
                endlessScrollListener?.onScroll(position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CorrectionListViewHolder {
            // activity!! throws if the fragment is not attached when a row is created.
            return CorrectionListViewHolder(CorrectionItemView(activity!!))
        }
    }

    inner class CorrectionListViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView)

    /**
     * A copy of earlier corrections; buildCorrectionItems removes each entry it matches, so the
     * list is used up as items are built.
     */
    private var correctionList: ArrayList<CorrectionData>? = null
    private var originalText: String? = null

    private var adapter: CorrectionListAdapter = CorrectionListAdapter()

    /**
     * Pieces from both split stages, in text order; splitOriginalText clears it and splitLongText
     * appends to it.
     */
    private val sentences: ArrayList<String> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ZLog.d(TAG, "onCreateView : " + System.identityHashCode(this))
        return inflater.inflate(R.layout.fragment_correction_list, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val datas = adapter.items
        // Nothing is written for an empty list, so a later restore finds no "datas" entry.
        if (datas.isNotEmpty()) {
            outState.putParcelable("datas", Parcels.wrap(datas))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Copied so that removals during matching leave the caller's list untouched; a missing
        // argument leaves it null, and every sentence then keeps its original text.
        correctionList = (arguments?.getSerializable("oldEditedCorrectionDatas") as ArrayList<CorrectionData>?)?.let { ArrayList(it) }

        adapter.setEndlessScrollListener(object : EndlessScrollListener {
            private var autoFetchDataCalledTime = 0L

            // Only logs and stamps the call time, updating the stamp when more than 10 ms have
            // passed since the last one, and returns true.
            override fun onScroll(position: Int): Boolean {
                ZLog.d(TAG, "onLoadMore : position=$position")
                val thisCalledTime = System.currentTimeMillis()
                if (thisCalledTime - autoFetchDataCalledTime > 10) {
                    autoFetchDataCalledTime = thisCalledTime
                }
                return true
            }
        })

        // set CorrectionList Object
        val feedListObj = requireView().findViewById<RecyclerView>(R.id.uiList)
        feedListObj.adapter = adapter
        // Keeps up to 999 detached item views cached, so scrolling back does not rebind them.
        feedListObj.setItemViewCacheSize(999)

        val mList = requireView().findViewById<RecyclerView>(R.id.uiList)
        val extraLM = ExtraLinearLayoutManager(requireActivity())
        extraLM.withExtraLayoutSpace(Utils.dpToPx(360))
        mList.layoutManager = extraLM

        // Passing savedInstanceState makes a recreated fragment restore its items instead of
        // splitting the text again.
        setContents(arguments?.getString("originalText"), savedInstanceState)
    }

    /**
     * A null text changes nothing. Otherwise the items are cleared and either rebuilt from the
     * text or, when saved state is given, replaced by the unwrapped "datas" list, with an empty
     * list if that yields null; the adapter then redraws everything.
     */
    fun setContents(originalText: String?, savedInstanceState: Bundle? = null) {
        if (originalText != null) {
            this.originalText = originalText
            adapter.items.clear()
            if (savedInstanceState == null) {
                splitOriginalText()
                buildCorrectionItems()
            } else {
                adapter.items = Parcels.unwrap<ArrayList<CorrectionInfoData>>(savedInstanceState.getParcelable("datas")) ?: ArrayList()
            }
            adapter.notifyDataSetChanged()
        }
    }

    // 2) one item per sentence with its original and corrected sentence and the separator flag
    private fun buildCorrectionItems() {
        val sentencesLen = sentences.size
        for (i in 0 until sentencesLen) {
            val correctionData = CorrectionInfoData()
            // Every item but the first gets a separator.
            correctionData.hasSeparator = (i > 0) // separator

            // setOriginalSentence초기화
            val originalSentence = sentences[i]
            correctionData.originalSentence = originalSentence

            // setCorrectedSentence
            if (correctionList != null && correctionList!!.isNotEmpty()) {
                var isFiltered = false
                // Only the first entry with an equal original sentence is used and then removed,
                // so two equal sentences take two different saved corrections in list order; the
                // break right after remove stops the loop before it iterates the changed list.
                for (data in correctionList!!) {
                    if (data.originalSentence == originalSentence) {
                        correctionData.correctedSentence = data.correctedSentence
                        correctionList!!.remove(data)
                        isFiltered = true
                        break
                    }
                }

                if (!isFiltered) {
                    // With no match the item counts as unchanged, which is what hasCorrections and
                    // collectResult test for.
                    correctionData.correctedSentence = originalSentence
                }
            } else {
                correctionData.correctedSentence = originalSentence
            }
            adapter.items.add(correctionData)
        }
    }

    private fun splitOriginalText() {
        val originalText = originalText

        if (originalText != null) {
            val tmpSentences = ArrayList<String>()
            splitIntoSentences(tmpSentences, originalText)

            sentences.clear()
            // Each sentence is cut further by splitLongText, which appends its pieces to
            // sentences.
            for (i in 0 until tmpSentences.size) {
                val sentence = tmpSentences[i]
                splitLongText(sentence)
            }
        }
    }

    private fun splitIntoSentences(list: ArrayList<String>, aSentence: String) {
        var remainsSentences = aSentence
        // Ends because each call returns a strictly shorter rest, or an empty one once only blanks
        // are left.
        while (remainsSentences.isNotEmpty()) {
            remainsSentences = takeFirstSentence(list, remainsSentences)
        }
    }

    // Adds the first sentence of aSentence to list and returns the rest of the text.
    private fun takeFirstSentence(list: ArrayList<String>, aSentence: String): String {
        // 1) remove leading blanks
        val correctedSentence = trimLeadingBlanks(aSentence)

        // Example: "Hi. You ok?" adds "Hi." and returns " You ok?" when the blank after the full
        // stop is reached; the next call trims the blank, reaches the final '?' and adds "You
        // ok?", returning an empty rest.
        val charBuilder = StringBuilder()
        // Becomes true once the first character has been taken, whatever that character is.
        var previousIsAlpha = false
        // Set while the text begins with punctuation; cleared by the first character that is
        // neither punctuation, blank nor new line, after which the normal branch takes over.
        var foundPunctuationAfterFirstChar = false
        var punctuationFound = false
        var index = 0

        for (curCh in correctedSentence) {
            if (!previousIsAlpha) {
                // first character of the sentence
                if (isPunctuationsToBreak(curCh)) {
                    foundPunctuationAfterFirstChar = true
                }
                charBuilder.append(curCh)
                previousIsAlpha = true
            } else if (!foundPunctuationAfterFirstChar) {
                // a new line ends the sentence
                if (isCh('\n', curCh)) {
                    if (charBuilder.isNotEmpty()) {
                        list.add(charBuilder.toString())
                    }
                    return correctedSentence.substring(index + 1)
                }
                // A run of punctuation stays in one sentence, so "Wait!! No" yields "Wait!!";
                // since commas count, "Yes, sir" splits into "Yes," and "sir".
                if (!punctuationFound) {
                    if (isPunctuationsToBreak(curCh)) {
                        punctuationFound = true
                    }
                } else if (!isPunctuationsToBreak(curCh)) {
                    // the first character after the punctuation starts the next sentence
                    list.add(charBuilder.toString())
                    // The rest keeps the current character, so a blank here is removed by
                    // trimLeadingBlanks on the next call.
                    return correctedSentence.substring(index)
                }
                charBuilder.append(curCh)
            } else {
                // the sentence started with punctuation: a new line or a blank drops it
                if (isCh('\n', curCh)) {
                    return correctedSentence.substring(index + 1)
                }
                if (isPunctuationsToBreak(curCh)) {
                    charBuilder.append(curCh)
                } else if (isCh(' ', curCh)) {
                    return correctedSentence.substring(index + 1)
                } else {
                    charBuilder.append(curCh)
                    // So "...ok" is kept whole as one sentence, while "?! next" drops "?!" at the
                    // blank.
                    foundPunctuationAfterFirstChar = false
                }
            }
            // At the last character the collected text is added unless it was only punctuation, so
            // a text of "!!" yields nothing.
            if (index == correctedSentence.length - 1 || isCh('\n', curCh)) {
                if (charBuilder.isNotEmpty() && !foundPunctuationAfterFirstChar) {
                    list.add(charBuilder.toString())
                }
                return correctedSentence.substring(index + 1)
            }
            index++
        }
        return ""
    }

    private fun isCh(c1: Char, c2: Char): Boolean {
        return c1 == c2
    }

    /**
     * Five characters end a sentence: '!', ',', '.', '?' and the ideographic full stop.
     */
    private fun isPunctuationsToBreak(curCh: Char): Boolean {
        return isCh('!', curCh) || isCh(',', curCh) || isCh('.', curCh) || isCh('?', curCh) ||
                isCh('。', curCh)
    }

    /**
     * Only spaces and new lines are stripped; tabs and other whitespace stay.
     */
    private fun trimLeadingBlanks(aString: String): String {
        var startIndex = 0
        while (startIndex < aString.length) {
            val spaceCh = aString[startIndex]
            if (!isCh(' ', spaceCh) && !isCh('\n', spaceCh)) {
                break
            }
            startIndex++
        }
        return aString.substring(startIndex)
    }

    // Splits a sentence into pieces of about maxLen characters, cutting at a nearby blank if there is one.
    private fun splitLongText(originalStr: String) {
        val maxLen = 100
        val realLen = originalStr.length
        var cutNum = maxLen // 절단위치
        var cur = 0
        var result = ""

        while (true) {
            // A rest that ends before the cut position is added untrimmed after the loop; a
            // sentence of 100 characters or fewer ends here at once.
            if (cutNum >= realLen) {
                result = originalStr.substring(cur, realLen)
                break
            }
            val curText = originalStr.substring(cur, realLen)
            // Only a rest longer than about 142 characters is cut: a 130-character rest gives 91,
            // which is below 100, so it stays whole, while 300 gives 210 and is cut.
            if (maxLen < curText.length * 0.7f) {
                var includeSpace = false

                // blank within 10 characters before the cut position
                val sCutNumStart = if (cutNum - 10 >= 0) cutNum - 10 else 0
                var spaceIndexStart = 0
                var countStart = 0
                // Checks up to nine positions, cutNum-1 down to cutNum-9; countStart records how
                // far back the blank was.
                for (i in cutNum - 1 downTo sCutNumStart + 1) {
                    countStart++
                    if (originalStr.substring(i, i + 1) == " ") {
                        includeSpace = true
                        spaceIndexStart = i
                        break
                    }
                }

                // blank within 10 characters after the cut position
                val cutNumEnd = if (cutNum + 10 < originalStr.length) cutNum + 10 else originalStr.length - 1
                var spaceIndexEnd = 0
                var countEnd = 0
                // Checks ten positions from cutNum onward; countEnd ends at 10 when none is found.
                for (i in cutNum until cutNumEnd) {
                    countEnd++
                    if (originalStr.substring(i, i + 1) == " ") {
                        includeSpace = true
                        spaceIndexEnd = i
                        break
                    }
                }

                if (includeSpace) {
                    // cut at the nearer blank; the blank itself is left out
                    var spaceIndex = spaceIndexStart
                    // The earlier blank wins only when found and strictly nearer; ties or no
                    // earlier blank pick the later one. Example at cutNum 100 with blanks at 95
                    // and 103: countStart 5 and countEnd 4, so the piece is [cur, 103).
                    if (spaceIndexStart == 0 || abs(countStart) >= abs(countEnd)) {
                        spaceIndex = spaceIndexEnd
                    }
                    val sentence = trimLeadingBlanks(originalStr.substring(cur, spaceIndex))
                    if (originalStr.isNotEmpty()) {
                        sentences.add(sentence)
                    }
                    // The next piece starts right after the blank.
                    cutNum = spaceIndex + 1
                } else {
                    // With no blank in reach this is a hard cut at exactly 100 characters, which
                    // may split a word.
                    val sentence = trimLeadingBlanks(originalStr.substring(cur, cutNum))
                    if (originalStr.isNotEmpty()) {
                        sentences.add(sentence)
                    }
                }
                cur = cutNum
                // The next cut position is always 100 characters past the new start.
                cutNum = cur + maxLen
            } else {
                result = trimLeadingBlanks(curText)
                // A rest of only blanks adds nothing.
                if (result.isEmpty()) return
                break
            }
        }

        sentences.add(result)
    }

    fun hasCorrections() : Boolean {
        // True as soon as one item's corrected sentence differs from its original; an empty list
        // gives false.
        return adapter.items.find { !(it.originalSentence == it.correctedSentence) } != null
    }

    /**
     * Valid when there is at least one correction or the field holds text.
     */
    fun isValidInput(uiInput: EditText): Boolean {
        return if (hasCorrections())
            true
        else uiInput.text.isNotEmpty()
    }

    fun isValidInput(uiInput: String): Boolean {
        return if (hasCorrections())
            true
        else uiInput.isNotEmpty()
    }

    /**
     * Changed items come first, in list order, each as whatever getObject returns, then the typed
     * text when it is not empty; unchanged items are left out.
     */
    fun collectResult(uiInput: EditText): List<Any> {
        val result = ArrayList<Any>()

        adapter.items.forEach {
            if (it.originalSentence == it.correctedSentence) return@forEach
            result.add(it.getObject())
        }

        val userInput = uiInput.text.toString()
        if (userInput.isNotEmpty())
            result.add(userInput)

        return result
    }

    /**
     * Same as the EditText overload, taking the text directly.
     */
    fun collectResult(uiInput: String): List<Any> {
        val result = ArrayList<Any>()

        adapter.items.forEach {
            if (it.originalSentence == it.correctedSentence) return@forEach
            result.add(it.getObject())
        }

        val userInput = uiInput
        if (userInput.isNotEmpty())
            result.add(userInput)

        return result
    }

    companion object {
        const val TAG = "CorrectionListFragment"

        /**
         * The argument keys must match those read in onViewCreated; both values may be null.
         */
        fun newInstance(originalText: String? = null, oldEditedCorrectionDatas: ArrayList<CorrectionData>? = null): CorrectionListFragment {
            val fragment = CorrectionListFragment()

            val args = Bundle()
            args.putString("originalText", originalText)
            args.putSerializable("oldEditedCorrectionDatas", oldEditedCorrectionDatas)
            fragment.arguments = args

            return fragment
        }
    }
}
