/*
 * Renders one feed comment as a card: author photo and name, date, an optional attached image, an
 * optional voice clip and a body made of plain text, highlighted fragments and sentence
 * corrections. bind parses the comment's contents into correctionDatas and normalTextBuilder and
 * decides whether the body starts folded. updateSeeMode and renderCorrections then rebuild the
 * visible text, and setTextLimited charges every piece against one shared shownTextLength budget
 * of 150 characters while folded. Clicks open the profile, show the image full screen, toggle
 * audio playback, toggle folding or open a menu to block/report, edit or delete the comment, which
 * calls back into the owning FeedDetailFragment.
 */
package com.dramelor.ziktalk2.ui.feed.view

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.ChatAudio
import com.dramelor.ziktalk2.data.ChatImage
import com.dramelor.ziktalk2.data.CommentData2
import com.dramelor.ziktalk2.data.CorrectionData
import com.dramelor.ziktalk2.data.IdTicketOtherIdPacket
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalImage
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.BlockReportDialog
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.feed.correction.CorrectionChanger
import com.dramelor.ziktalk2.ui.feed.correction.CorrectionContentItemView
import com.dramelor.ziktalk2.ui.feed.detail.FeedDetailFragment
import com.dramelor.ziktalk2.ui.feed.dialog.CommentMoreDialog
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.record.RecordPlayer
import com.dramelor.ziktalk2.ui.record.RecordPlayerView
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import com.dramelor.ziktalk2.ui.reusable.ImagePinchActivity
import com.dramelor.ziktalk2.ui.widget.RoundedImageView
import com.dramelor.ziktalk2.utils.NameUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Builds its child views once in init; bind must run before the body text is rendered because
 * normalTextBuilder is only assigned there.
 */
class CommentView(context: Context) : FrameLayout(context) {
    private lateinit var recordPlayerView: RecordPlayerView
    /**
     * Correction rows parsed from the comment contents, in content order; cleared and refilled on
     * every bind.
     */
    private val correctionDatas = ArrayList<CorrectionData>()
    /**
     * Shared diff helper; each buildRanges call overwrites the src and dest ranges it holds, so
     * they are read right after building for one item.
     */
    private val corrector = CorrectionChanger()
    private lateinit var normalTextBuilder: SpannableStringBuilder
    /**
     * Combined length of all correction sentences and the plain text, used only by bind to choose
     * the initial foldState.
     */
    private var totalTextLength = 0
    /**
     * Running count of characters already placed on screen during one render pass; reset by
     * renderCorrections and grown by setTextLimited.
     */
    private var shownTextLength = 0
    private var foldState = 0 // 0 : none, 1 : have fold, 2 : have expand
    /**
     * Owning detail screen; when null, the edit and delete menu entries are disabled.
     */
    private var fragment: FeedDetailFragment? = null
    var mCommentData: CommentData2? = null

    init {
        initViews()
    }

    /**
     * Appends one correction item to the correction container and returns false if the fold budget
     * ran out inside it, which tells renderCorrections to stop adding content.
     */
    private fun addCorrectionItem(
        src: String,
        dest: String,
        rawTraces: ByteArray?
    ) : Boolean {
        val v = CorrectionContentItemView(context)
        // The top spacer shows only when an item is already in the container, so it separates
        // items and is never above the first one.
        v.findViewById<View>(R.id.uiSpace).visibility =
            if (findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).childCount > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        if (dest.isNotEmpty()) {
            corrector.buildRanges(rawTraces)
            val ssSrc = SpannableString(src)
            // Source ranges with op 1 or 3 are struck through, and op 1 is tinted with
            // correction_src while op 3 is tinted gray.
            corrector.srcRanges_?.let { spans->
                for (span in spans) {
                    when (span.op.toInt()) {
                        1, 3 -> {
                            ssSrc.setSpan(
                                StrikethroughSpan(),
                                span.start,
                                span.end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            val color =
                                ContextCompat.getColor(
                                    G.context,
                                    if (span.op.toInt() == 1) {R.color.correction_src} else R.color.font_gray_main
                                )
                            ssSrc.setSpan(
                                ForegroundColorSpan(color),
                                span.start,
                                span.end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
            }
            var tvSrc = v.findViewById<TextView>(R.id.uiSrcText)
            // If the source text was cut short, the destination holder is hidden and the partial
            // item is still added so the truncated text stays visible.
            if (!setTextLimited(ssSrc, tvSrc)) {
                v.findViewById<FrameLayout>(R.id.uiHolderCorrectionDest).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).addView(v)
                return false
            }
            val ssDest = SpannableString(dest)
            // Only destination ranges with op 2 or 3 are tinted; other ops leave the text
            // unstyled.
            corrector.destRanges_?.let { spans->
                for (span in spans) {
                    when (span.op.toInt()) {
                        2, 3 -> {
                            val color =
                                ContextCompat.getColor(G.context, R.color.correction_dest)
                            ssDest.setSpan(
                                ForegroundColorSpan(color),
                                span.start,
                                span.end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
            }

            val tvDest = v.findViewById<TextView>(R.id.uiDestText)
            if (!setTextLimited(ssDest, tvDest)) {
                findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).addView(v)
                return false
            }
        }
        else {
            v.findViewById<FrameLayout>(R.id.uiHolderCorrectionDest).visibility =
                View.GONE
            val ss = SpannableString(src)
            ss.setSpan(
                StrikethroughSpan(),
                0,
                src.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val color = ContextCompat.getColor(G.context, R.color.correction_src)
            ss.setSpan(
                ForegroundColorSpan(color),
                0,
                src.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val tvSrc = v.findViewById<TextView>(R.id.uiSrcText)
            if (!setTextLimited(ss, tvSrc)) {
                findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).addView(v)
                return false
            }
        }

        findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).addView(v)
        return true
    }

    private fun initViews() {
        layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.view_comment, this)
        recordPlayerView = findViewById(R.id.uiHolderRecordPlayer)
        findViewById<FrameLayout>(R.id.uiMoreTouch).setOnClickListener { showMoreMenu() }
        findViewById<CommonProfileImageView>(R.id.uiProfileImage).setOnClickListener { openProfile() }
        findViewById<RoundedImageView>(R.id.uiCommentImage).setOnClickListener { showCommentImage() }
        findViewById<TextView>(R.id.uiSeeMode).setOnClickListener { toggleExpand() }
        recordPlayerView.setOnClickListener { togglePlayback() }
    }

    /**
     * Returns true as soon as any contents row is a list whose first element is "c"; plain strings
     * and other rows are skipped.
     */
    private fun hasCorrection(data: CommentData2): Boolean {
        data.contents?.let { list ->
            for (value in list) {
                @Suppress("UNCHECKED_CAST")
                val row = value as? ArrayList<Any> ?: continue
                if (row[0] == "c") {
                    return true
                }
            }
        }
        return false
    }

    private fun showCommentImage() {
        val data = mCommentData ?: return
        val image = GlobalHelper.parseJson(data.img, ChatImage::class.java) ?: return
        val url = image.img ?: return
        context.startActivity(ImagePinchActivity.newIntent(context, url))
    }

    /**
     * The three flags enable block/report only for other users' comments, and edit and delete only
     * for the user's own comment with a fragment attached, all off when G.isGuest() is true.
     */
    private fun showMoreMenu() {
        val data = mCommentData ?: return
        val isLurker = G.isGuest()
        val myUid = G.userId
        val isMyComment = data.uid == myUid
        CommentMoreDialog.show(
            context,
            !isLurker && !isMyComment,
            !isLurker && isMyComment && fragment != null,
            !isLurker && isMyComment && fragment != null,
            {
                BlockReportDialog.show(
                    context as androidx.appcompat.app.AppCompatActivity,
                    data.uid!!,
                    "",
                    "",
                    "",
                    data.id!!,
                    false
                )
            },
            {
                // Comments that contain correction rows go to the correction editor; all others
                // are loaded into the plain edit box.
                fragment?.let { currentFragment ->
                    if (!hasCorrection(data)) {
                        currentFragment.bindEditingComment(data)
                    } else {
                        currentFragment.openCorrection(data)
                    }
                }
            },
            {
                val currentFragment = fragment ?: return@show
                val activity = context as androidx.appcompat.app.AppCompatActivity
                TwoButtonDialog.showMessageResDialog(activity, R.string.comment_delete_ask) {
                    val indicator = CommonIndicator.show(activity, false)
                    // The progress indicator is dismissed when a result arrives and is also handed
                    // to the error listener.
                    NexusAddress.deleteOther(
                        IdTicketOtherIdPacket(G.userId, G.ticket, data.id!!),
                        OnResultListener<ResponseBase> { result ->
                            indicator.dismiss()
                            // Only a zero error code updates local state: the post's comment count
                            // drops by one, the comment is removed and the post cache is notified
                            // with the post id.
                            if (result.error == 0) {
                                currentFragment.getPost()?.apply {
                                    numComments -= 1
                                    currentFragment.removeComment(data)
                                    G.cacheManager.postCache.renotify(id)
                                }
                            }
                        },
                        G.createErrorListener(activity, indicator)
                    )
                }
            }
        )
    }

    private fun openProfile() {
        val data = mCommentData ?: return
        PersonProfileActivity.start(context, data.uid)
    }

    /**
     * Pauses if playing; otherwise starts the comment's audio URL, stopping other players first. A
     * missing player, unparsable audio or an empty URL leaves playback unchanged.
     */
    private fun togglePlayback() {
        val data = mCommentData ?: return
        val player = data.mRecordPlayer ?: return
        if (player.playing) {
            player.pausePlayback()
        } else {
            val audio = GlobalHelper.parseJson(data.audio, ChatAudio::class.java) ?: return
            audio.audio?.takeIf { it.isNotEmpty() }?.let { url ->
                RecordPlayer.stopOtherPlayer(player)
                player.playUrl(url)
            }
        }
        // The completion listener is set again and the view refreshed so the play/pause display
        // follows the new state.
        player.setCompletionListener { bindRecordPlayer() }
        bindRecordPlayer()
    }

    /**
     * Swaps folded (1) and expanded (2); state 0 has no toggle and stays 0, though the text is
     * still re-rendered.
     */
    private fun toggleExpand() {
        foldState = when (foldState) {
            1 -> 2
            2 -> 1
            else -> foldState
        }
        updateSeeMode()
    }

    /**
     * Adds ss to the shared budget. While folded, once the total passes 150 it keeps only the
     * characters left in the budget and appends "...". Example: 120 already shown plus 50 new
     * gives 170, so 150 - (170 - 50) = 30 characters are kept. Returns false after truncating.
     */
    private fun setTextLimited(ss: SpannableString, tv: TextView): Boolean {
        shownTextLength += ss.length
        if (foldState == 1 && shownTextLength > 150) {
            val builder = SpannableStringBuilder()
            builder.append(ss.subSequence(0, 150 - (shownTextLength - ss.length)) as SpannableString)
            builder.append("...")
            tv.text = builder
            return false
        }
        tv.text = ss
        return true
    }

    private fun renderCorrections() {
        // Old items are removed first so repeated fold toggles do not duplicate corrections.
        findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).removeAllViews()

        shownTextLength = 0
        findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).visibility =
            if (correctionDatas.isNotEmpty()) View.VISIBLE else View.GONE
        for (correctionData in correctionDatas) {
            val src = correctionData.originalSentence
            val dest = correctionData.correctedSentence
            if (!addCorrectionItem(src, dest, correctionData.traces)) {
                // Once a correction used up the folded budget, the plain text is hidden entirely,
                // since it comes after all corrections.
                findViewById<TextView>(R.id.uiNormalText).visibility = View.GONE
                return
            }
        }

        if (normalTextBuilder.toString().isEmpty()) {
            findViewById<TextView>(R.id.uiNormalText).visibility = View.GONE
        }
        else {
            findViewById<TextView>(R.id.uiNormalText).visibility = View.VISIBLE
            shownTextLength += normalTextBuilder.toString().length
            // Same budget arithmetic as setTextLimited, applied to the plain text after all
            // corrections have been counted.
            if (foldState == 1 && shownTextLength > 150) {
                val partText = normalTextBuilder.subSequence(0, 150 - (shownTextLength - normalTextBuilder.toString().length)) as SpannableStringBuilder
                partText.append("...")
                findViewById<TextView>(R.id.uiNormalText).text = partText
            } else {
                findViewById<TextView>(R.id.uiNormalText).text = normalTextBuilder
            }
        }
    }

    /**
     * A null comment leaves the view exactly as it was. The fragment argument is stored even when
     * null, which turns off edit and delete.
     */
    fun bind(data: CommentData2?, fragment: FeedDetailFragment? = null) {
        if (data == null) {
            return
        }

        // set data
        this.mCommentData = data
        this.fragment = fragment

        // set more menu
        val hasMoreOption = data.contents.isNotEmpty() || !G.isGuest() && (data.uid != G.userId || this.fragment != null)
        findViewById<FrameLayout>(R.id.uiMoreTouch).visibility = if (hasMoreOption) View.VISIBLE else View.GONE

        // profile image
        G.let { app->
            val manager = Glide.with(app.context)
            manager.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
            manager.load(data.profileImg).into(findViewById<CommonProfileImageView>(R.id.uiProfileImage).photo)
        }

        // name
        findViewById<TextView>(R.id.uiName).let { tv->
            NameUtils.setNameOnTextView(tv, data.name!!, data.fname)
        }

        // date
        with(GregorianCalendar.getInstance()) {
            // The stored time is in seconds and the calendar takes milliseconds.
            timeInMillis = data.unixSeconds * 1000
            findViewById<TextView>(R.id.uiDate).text =
                String.format(SimpleDateFormat(G.context.getString(com.dramelor.ziktalk2.R.string.date_format), Locale.getDefault()).format(this.time), this.time)
        }

        // image
        val ci = GlobalHelper.parseJson(data.img, ChatImage::class.java)
        // The image is shown only when its parsed URL is non-empty, otherwise it is hidden so a
        // recycled view does not keep the previous picture.
        if (ci != null && ci.img != null && ci.img!!.isNotEmpty()) {
            G.let { app->
                val sizeFixed = GlobalImage.getCommentImageWidth()
                // The height keeps the image's aspect ratio at a fixed width; for example, a width
                // of 600 with a 1200x800 image gives 600 / 1.5 = 400.
                val sizeFixedToHeight = (sizeFixed / (ci.w.toDouble() / ci.h)).toInt()
                findViewById<RoundedImageView>(R.id.uiCommentImage).apply {
                    layoutParams.width = sizeFixed
                    layoutParams.height = sizeFixedToHeight
                }
                val manager = Glide.with(app.context)
                manager.load(ci.img)
                    .apply(RequestOptions().centerCrop().override(sizeFixed, sizeFixedToHeight))
                    .into(findViewById<RoundedImageView>(R.id.uiCommentImage))
                findViewById<RoundedImageView>(R.id.uiCommentImage).visibility = View.VISIBLE
            }
        } else {
            findViewById<RoundedImageView>(R.id.uiCommentImage).visibility = View.GONE
        }

        // audio
        val cr = GlobalHelper.parseJson(data.audio, ChatAudio::class.java)
        var showAudio = false
        if (cr != null && cr.audio != null && cr.audio!!.isNotEmpty()) {
            showAudio = true

            // The player lives on the comment data, not on this view, so playback state survives
            // when the view is rebound or recycled; one is created only on first use.
            val player = data.mRecordPlayer ?: RecordPlayer(this).also {
                data.mRecordPlayer = it
            }
            // The clip length value is scaled by 1000 into durationMs.
            player.durationMs = cr.l * 1000
            player.removable = false
            player.setMode(1)
            player.setCompletionListener {
                bindRecordPlayer()
            }
            bindRecordPlayer()
        }

        findViewById<RecordPlayerView>(R.id.uiHolderRecordPlayer)
            .visibility = if (showAudio) View.VISIBLE else View.GONE

        // text
        correctionDatas.clear()
        totalTextLength = 0
        normalTextBuilder = SpannableStringBuilder()

        data.contents?.let {list ->
            for (`object` in list) {
                // Plain strings are appended as is; list rows tagged "c" become corrections and
                // rows tagged "u" add their third element as highlighted text. Other rows are
                // ignored.
                if (`object` is String) {
                    normalTextBuilder.append(`object`.toString())
                } else if (`object` is ArrayList<*>) {
                    @Suppress("UNCHECKED_CAST")
                    val contentsList = `object` as ArrayList<Any>
                    if (contentsList[0] == "c") {
                        GlobalHelper
                            .parseCorrectionRow(correctionDatas, contentsList.toTypedArray())
                    } else if (contentsList[0] == "u") {
                        val str = contentsList[2] as String?
                        if (!str.isNullOrEmpty()) {
                            val span = SpannableString(str)
                            val cs =
                                ForegroundColorSpan(G.highlightColor())
                            span.setSpan(cs, 0, str.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            normalTextBuilder.append(span)
                        }
                    }
                }
            }
        }

        for (correctionData in correctionDatas) {
            totalTextLength += correctionData.originalSentence.toString().length + correctionData.correctedSentence.toString().length
        }
        totalTextLength += normalTextBuilder.toString().length

        // The body starts folded only if it exceeds 150 characters and 150 is under 70% of it,
        // i.e. above about 214. For example, 200 gives 0.75 and stays unfolded, while 300 gives
        // 0.5 and folds.
        foldState = if (totalTextLength > 150 && 150 / totalTextLength.toFloat() < 0.7f) { 1 } else 0
        findViewById<TextView>(R.id.uiExtraText).visibility = View.GONE

        // Renders the text for the new foldState; it must run before the line below reads the
        // see-mode label's visibility.
        updateSeeMode()

        // The bottom spacer replaces the see-mode label, so exactly one of them takes the space.
        findViewById<View>(R.id.uiSpaceBottom).visibility = if (findViewById<TextView>(R.id.uiSeeMode).visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Any current recording is released once this view's window stops being visible.
        if (visibility != View.VISIBLE) {
            RecordPlayer.releaseCurrent()
        }
    }

    /**
     * Re-renders the body for the current foldState, then shows "see all" when folded, "fold" when
     * expanded and no label when there is nothing to fold.
     */
    private fun updateSeeMode() {
        renderCorrections()
        when (foldState) {
            0 -> {
                findViewById<TextView>(R.id.uiSeeMode).visibility = View.GONE
            }
            1 -> {
                findViewById<TextView>(R.id.uiSeeMode).visibility = View.VISIBLE
                findViewById<TextView>(R.id.uiSeeMode).text = G.context.getString(R.string.see_all)
            }
            2 -> {
                findViewById<TextView>(R.id.uiSeeMode).visibility = View.VISIBLE
                findViewById<TextView>(R.id.uiSeeMode).text = G.context.getString(R.string.fold)
            }
        }
    }

    /**
     * Pushes the current player's state into the player view; it does nothing if no comment is
     * bound or no player exists yet.
     */
    private fun bindRecordPlayer() {
        mCommentData?.mRecordPlayer?.updateView(recordPlayerView)
    }
}
