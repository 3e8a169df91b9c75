/*
 * Keeps an editable text field in which inserted user tags behave as single units. A per-character
 * list parallel to the text records which tag, if any, each character belongs to. The TextWatcher
 * keeps that list aligned with typed edits, while insertTag and setTagTextsFrom rewrite the text
 * and the list together with the watcher detached. After each change, runs of tag characters are
 * recolored, and onSelectionChanged pushes any cursor or selection edge that lands inside a tag
 * out to one of its edges. tagObjects turns the text back into plain strings and tag objects, and
 * the key listener records which arrow key was pressed so the selection logic knows the direction.
 */
package com.dramelor.ziktalk2.ui.extension

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.TextKeyListener
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.TagData
import java.util.Collections

/**
 * Every index lookup below assumes tagDatas has exactly one entry per character of the text.
 */
class TagEditText : AppCompatEditText {
    // One entry per character; objectId 0 means plain text
    private val tagDatas = ArrayList<TagData?>()
    /**
     * Kept so that every programmatic setText can detach and reattach it; otherwise onTextChanged
     * would add plain entries for text that tagDatas already describes.
     */
    private var watcher: TextWatcher? = null

    // 0: other, 1: left/right key, 2: up/down key, 3: a tag is being deleted
    private var editMode = 0
    /**
     * Selection as it stood after the previous onSelectionChanged, used to tell which edge moved
     * and in which direction.
     */
    private var lastSelectionStart = 0
    private var lastSelectionEnd = 0
    /**
     * Incremented before each use, so the first tag gets 1 and no tag ever shares the plain-text
     * id 0.
     */
    private var nextObjectId = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initListeners()
    }

    /**
     * Colors every maximal run of non-plain characters with the highlight color. Runs are split
     * only by plain characters, so two tags written back to back get a single span; for example,
     * ids [0,4,4,0] color [1,3).
     */
    private fun applyTagColors() {
        var index = 0
        var innerIndex: Int
        val length = text!!.length
        while (index < length) {
            if (tagDatas[index]!!.objectId == 0) {
                ++index
                continue
            }
            innerIndex = index + 1
            var innerIndex2 = index + 1
            while (innerIndex2 < length && tagDatas[innerIndex2]!!.objectId != 0) {
                ++innerIndex
                ++innerIndex2
            }
            text!!.setSpan(ForegroundColorSpan(G.highlightColor()), index, innerIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            index = innerIndex2
        }
    }

    fun initListeners() {
        watcher = object : TextWatcher {
            // Snapshot of the text before the change, needed in onTextChanged to find the part
            // that really changed and to rebuild the text when a tag is removed.
            private var lastText = ""
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                lastText = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null) {
                    return
                }
                var pos = start
                var _before = before
                var _count = count
                val min = Math.min(_before, _count) + start
                // Skips the unchanged prefix of the replaced range. For example, autocorrect
                // turning "helo" into "hello" at 0 gives start 0, before 4 and count 5, and after
                // the loop pos 3, before 1 and count 2.
                while (pos < min && lastText[pos] == s[pos]) {
                    ++pos
                    --_before
                    --_count
                }
                // Catches a net removal of exactly one character, as from backspace; pos > 0
                // excludes edits at the very start. editMode 3 makes the next onSelectionChanged
                // skip its tag adjustments.
                if (pos > 0 && _before - _count == 1) {
                    editMode = 3
                    val editSelectionStart = selectionStart
                    // tagDatas is not updated yet, so these are the old entries on both sides of
                    // the new cursor; equal non-zero ids mean the removed character was inside a
                    // tag.
                    val selectionObjectId = tagDatas[editSelectionStart]!!.objectId
                    val leftSideObjectId = tagDatas[editSelectionStart - 1]!!.objectId
                    if (selectionObjectId != 0 && leftSideObjectId != 0 && selectionObjectId == leftSideObjectId) {
                        val preText = lastText
                        var i = editSelectionStart - 1
                        var length = 1
                        // Counts the tag's characters left of the cursor, starting at 1 for the
                        // removed one. Example: in old text "a Tom " with "Tom" as id 1, backspace
                        // after 'm' leaves the cursor at 4, giving length 3, to 5 and from 2, so
                        // the whole "Tom" is cut from the old text.
                        while (i >= 0 && tagDatas[i]!!.objectId == selectionObjectId) {
                            ++length
                            --i
                        }
                        val to = editSelectionStart + 1
                        val from = to - length
                        val sb = StringBuilder(preText)
                        // Deferred with post because the TextWatcher contract does not allow
                        // changing the text from onTextChanged; the check drops the work once the
                        // view is gone.
                        post {
                            if (Utils.isDestroyedOrDetached(this@TagEditText)) {
                                return@post
                            }
                            sb.delete(from, to)
                            tagDatas.subList(from, to).clear()
                            // The watcher is detached so this setText does not alter tagDatas
                            // again, since the list was already trimmed to match sb.
                            removeTextChangedListener(watcher)
                            setText(sb.toString())
                            addTextChangedListener(watcher)
                            applyTagColors()
                            setSelection(from)
                        }
                        // Returns so the generic bookkeeping below does not also remove an entry
                        // for the same deletion.
                        return
                    }
                }
                // In the generic case, entries for replaced characters are dropped and each
                // inserted character gets a plain entry, so text typed anywhere, even inside a
                // tag, is plain. All inserted entries share one TagData instance.
                if (_before > 0) {
                    tagDatas.subList(pos, pos + _before).clear()
                }
                tagDatas.addAll(pos, Collections.nCopies(_count, TagData()))
            }

            override fun afterTextChanged(s: Editable?) {
                applyTagColors()
            }
        }
        addTextChangedListener(watcher)
        // Arrow keys are recorded before the key is handled, because moving the cursor calls
        // onSelectionChanged, which reads editMode; other keys set 0. The true flag enables auto
        // text.
        keyListener = object : TextKeyListener(Capitalize.NONE, true) {
            override fun onKeyDown(view: View?, content: Editable?, keyCode: Int, event: KeyEvent?): Boolean {
                editMode = when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> 1
                    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> 2
                    else -> 0
                }
                return super.onKeyDown(view, content, keyCode, event)
            }
        }
    }

    /**
     * Replaces the selection, or inserts at the cursor, the name followed by a space. The name's
     * characters share one new tag entry and the space is plain, so typing can continue after the
     * tag; for example, "Ann" at cursor 2 fills [2,5) as the tag, puts the space at 5 and the
     * cursor at 6.
     */
    fun insertTag(id: String, name: String) {
        val tagData = TagData()
        tagData.type = "u"
        tagData.id = id
        tagData.objectId = ++nextObjectId
        val tag = name
        val tagLen = tag.length
        val sb = StringBuilder(text.toString())
        var start = selectionStart
        if (hasSelection()) {
            var end = selectionEnd
            // selectionStart can exceed selectionEnd when the selection was dragged backwards, so
            // the pair is ordered before deleting.
            if (end < start) {
                val temp = start
                start = end
                end = temp
            }
            sb.delete(start, end)
            tagDatas.subList(start, end).clear()
        }
        val insertText = String.format("%s ", tag)
        sb.insert(start, insertText)
        tagDatas.addAll(start, Collections.nCopies(tagLen, tagData))
        tagDatas.add(start + tagLen, TagData())
        // The text and tagDatas were updated together here, so the watcher must not see this
        // setText.
        removeTextChangedListener(watcher)
        setText(sb.toString())
        addTextChangedListener(watcher)
        applyTagColors()
        setSelection(start + insertText.length)
    }

    /**
     * Rebuilds the content from a list of plain strings and tag lists shaped u/<id>/<name>; a null
     * list leaves the field as it was. Tags get fresh ids and no added space, and any other entry
     * is skipped.
     */
    fun setTagTextsFrom(tagTexts: List<*>?) {
        if (tagTexts == null) {
            return
        }
        tagDatas.clear()
        removeTextChangedListener(watcher)
        // The field is emptied with the watcher detached so the cleared tagDatas stays matched to
        // the empty text.
        setText("")
        addTextChangedListener(watcher)
        setSelection(0)
        val ssb = SpannableStringBuilder()
        val it = tagTexts.iterator()
        while (it.hasNext()) {
            val o = it.next()
            if (o is String) {
                ssb.append(o as CharSequence)
                tagDatas.addAll(Collections.nCopies(o.length, TagData()))
            } else if (o is ArrayList<*>) {
                // tags - u/<id>/<name>
                if (o[0] == "u") {
                    val id = o[1] as String? ?: continue
                    val tag = o[2] as String? ?: continue
                    if (id.isEmpty() || tag.isEmpty()) {
                        continue
                    }
                    val userId = id
                    val userName = tag
                    val tagData = TagData()
                    tagData.type = "u"
                    tagData.id = userId
                    tagData.objectId = ++nextObjectId
                    val tagLen = userName.length
                    // setText below receives ssb.toString(), a plain String, so the visible color
                    // comes from applyTagColors rather than from this span.
                    val spannableString = SpannableString(userName)
                    spannableString.setSpan(ForegroundColorSpan(G.highlightColor()), 0, tagLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ssb.append(spannableString)
                    tagDatas.addAll(Collections.nCopies(tagLen, tagData))
                }
            }
        }
        removeTextChangedListener(watcher)
        setText(ssb.toString())
        addTextChangedListener(watcher)
        applyTagColors()
        setSelection(ssb.length)
    }

    /**
     * Splits the text into runs of equal tag id: a plain run becomes its substring and a tag run
     * becomes its entry's object. For "hi " followed by the tag "Ann" and a space, the result has
     * three elements: "hi ", the tag's object and " ".
     */
    val tagObjects: List<Any>
        get() {
            val objects = ArrayList<Any>()
            val length = text!!.length
            var i = 0
            var k: Int
            while (i < length) {
                val tagData = tagDatas[i]
                val objectId = tagData!!.objectId
                k = i + 1
                var l = i + 1
                // Compares whole ids, not just whether they are non-zero, so two adjacent tags
                // yield two objects.
                while (l < length && tagDatas[l]!!.objectId == objectId) {
                    ++k
                    ++l
                }
                val obj: Any
                if (objectId == 0) {
                    obj = text!!.subSequence(i, k).toString()
                } else {
                    obj = tagData.`object`
                }
                objects.add(obj)
                i = l
            }
            return objects
        }

    /**
     * Keeps the cursor and selection edges from resting inside a tag. Each setSelection call here
     * re-enters this method before the outer call finishes.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        if (editMode != 3) {
            // tagDatas is still null while the super constructor runs
            if (tagDatas.isNullOrEmpty()) {
                return
            }
            val count = tagDatas.size
            if (selStart == selEnd) {
                // A collapsed cursor at index 1..count-1 is inside a tag when the characters on
                // both sides share a non-zero id; rightCount and leftCount are its distances to
                // the tag's end and start.
                if (1 <= selStart && count - 1 >= selStart) {
                    val cursorObjectId = tagDatas[selStart]!!.objectId
                    val leftSideObjectId = tagDatas[selStart - 1]!!.objectId
                    if (cursorObjectId != 0 && leftSideObjectId != 0 && cursorObjectId == leftSideObjectId) {
                        var rightCount = 1
                        var i = selStart + 1
                        while (i < count && tagDatas[i]!!.objectId == cursorObjectId) {
                            ++rightCount
                            ++i
                        }
                        var leftCount = 1
                        var j = selStart - 1 - 1
                        while (j >= 0 && tagDatas[j]!!.objectId == leftSideObjectId) {
                            ++leftCount
                            --j
                        }
                        // With left/right keys the cursor continues in the direction it moved;
                        // otherwise it goes to the nearer edge, with ties going right. Example: a
                        // tag at [2,5) and the cursor at 3 give rightCount 2 and leftCount 1, so
                        // the cursor moves to 2.
                        val lengthToRight: Boolean = if (editMode == 1) {
                            selStart > lastSelectionStart
                        } else {
                            rightCount <= leftCount
                        }
                        setSelection(if (lengthToRight) selStart + rightCount else selStart - leftCount)
                    }
                }
            } else {
                // The start edge is adjusted only when it moved. A touch or other change puts it
                // back where it was, a left/right key pushes it on in its direction, and up/down
                // picks the nearer tag edge, with k and l as the distances right and left.
                if (selStart != lastSelectionStart && 1 <= selStart && count - 1 >= selStart) {
                    val cursorObjectId = tagDatas[selStart]!!.objectId
                    val leftSideObjectId = tagDatas[selStart - 1]!!.objectId
                    if (cursorObjectId != 0 && leftSideObjectId != 0 && cursorObjectId == leftSideObjectId) {
                        if (editMode == 0) {
                            setSelection(lastSelectionStart, selEnd)
                        } else {
                            var k = 1
                            var j = selStart + 1
                            while (j < count && tagDatas[j]!!.objectId == cursorObjectId) {
                                ++k
                                ++j
                            }
                            var l = 1
                            var n = selStart - 1 - 1
                            while (n >= 0 && tagDatas[n]!!.objectId == leftSideObjectId) {
                                ++l
                                --n
                            }
                            if (editMode == 1) {
                                if (selStart <= lastSelectionStart) {
                                    setSelection(selStart - l, selEnd)
                                } else {
                                    setSelection(selStart + k, selEnd)
                                }
                            } else if (editMode == 2) {
                                if (k > l) {
                                    setSelection(selStart - l, selEnd)
                                } else {
                                    setSelection(k + selStart, selEnd)
                                }
                            }
                        }
                    }
                }
                // The end edge gets the same handling, keeping the original selStart.
                if (selEnd != lastSelectionEnd && 1 <= selEnd && count - 1 >= selEnd) {
                    val cursorObjectId = tagDatas[selEnd]!!.objectId
                    val leftSideObjectId = tagDatas[selEnd - 1]!!.objectId
                    if (cursorObjectId != 0 && leftSideObjectId != 0 && cursorObjectId == leftSideObjectId) {
                        if (editMode == 0) {
                            setSelection(selStart, lastSelectionEnd)
                        } else {
                            var i = 1
                            var rightIndex = selEnd + 1
                            while (rightIndex < count && tagDatas[rightIndex]!!.objectId == cursorObjectId) {
                                ++i
                                ++rightIndex
                            }
                            var j = 1
                            var leftIndex = selEnd - 1 - 1
                            while (leftIndex >= 0 && tagDatas[leftIndex]!!.objectId == leftSideObjectId) {
                                ++j
                                --leftIndex
                            }
                            if (editMode == 1) {
                                if (selEnd <= lastSelectionEnd) {
                                    setSelection(selStart, selEnd - j)
                                } else {
                                    setSelection(selStart, selEnd + i)
                                }
                            } else if (editMode == 2) {
                                if (i > j) {
                                    setSelection(selStart, selEnd - j)
                                } else {
                                    setSelection(selStart, selEnd + i)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reads selectionStart and selectionEnd rather than the parameters so any adjustment made
        // above is recorded, and clears editMode so a key press or tag deletion affects only one
        // selection change.
        editMode = 0
        lastSelectionStart = selectionStart
        lastSelectionEnd = selectionEnd
    }
}
