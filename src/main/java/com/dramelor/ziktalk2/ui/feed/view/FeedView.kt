/*
 * Renders one feed post as a card and turns taps on it into navigation, dialogs and network
 * actions. A caller hands a PostData to setPostData, which registers a cache listener keyed by the
 * post id, so later changes to the cached post (such as the renotify after a like) call bindViews
 * again. bindViews fills every child view from the current post and is safe to repeat. The follow
 * and like actions go through the network, and CommonStatefulButton's WORKING state blocks
 * repeated taps while a request runs. The audio player is kept on the PostData, not on the view,
 * so its state survives rebinding.
 */
package com.dramelor.ziktalk2.ui.feed.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.IdTicketOtherIdPacket
import com.dramelor.ziktalk2.data.PostData
import com.dramelor.ziktalk2.data.response.LikePostResponse
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.data.response.TransactionRequest
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalProfile
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.common.CommonStatefulButton
import com.dramelor.ziktalk2.ui.dialog.BlockReportDialog
import com.dramelor.ziktalk2.ui.dialog.DialogAutomated
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.feed.correction.CorrectionActivity
import com.dramelor.ziktalk2.ui.feed.detail.FeedDetailActivity
import com.dramelor.ziktalk2.ui.feed.dialog.PostLikeWarningDialog
import com.dramelor.ziktalk2.ui.feed.write.FeedWriteActivity
import com.dramelor.ziktalk2.ui.follow.FollowActivity
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.record.RecordPlayer
import com.dramelor.ziktalk2.ui.record.VideoRecordPlayer
import com.dramelor.ziktalk2.ui.record.VideoRecordPlayerView
import com.dramelor.ziktalk2.ui.reusable.CacheListener
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import com.dramelor.ziktalk2.ui.reusable.ImagePinchActivity
import com.dramelor.ziktalk2.ui.view.snackbar.ZikSnackBar
import com.dramelor.ziktalk2.utils.NameUtils
import com.google.gson.Gson
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.posting_more_dialog.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * The card is built in code only: it has no (Context, AttributeSet) constructor, hence the lint
 * suppression. The activity is used for inflating, starting activities, dialogs and Glide. compact
 * and withComment only matter inside initViews. removedListener is called from the more-menu
 * delete path once the server answers with error 0.
 */
@SuppressLint("ViewConstructor")
class FeedView(
    val activity: AppCompatActivity,
    compact: Boolean,
    withComment: Boolean = true,
    val removedListener: (String) -> Unit
) : ConstraintLayout(activity) {

    /**
     * Copy of the constructor flag, set in initViews. bindViews reads it to hide the follow
     * control and the language row.
     */
    private var compact = false

    private lateinit var profileView: CommonProfileImageView
    private lateinit var profileText: TextView
    private lateinit var followLayout: ConstraintLayout
    private lateinit var followButton: CommonStatefulButton
    private lateinit var languageView: ConstraintLayout
    private lateinit var speakView0: ConstraintLayout
    private lateinit var speakView1: ConstraintLayout
    private lateinit var speakImage0: ImageView
    private lateinit var speakImage1: ImageView
    private lateinit var learnView0: ConstraintLayout
    private lateinit var learnView1: ConstraintLayout
    private lateinit var learnImage0: ImageView
    private lateinit var learnImage1: ImageView
    private lateinit var dateText: TextView
    private lateinit var moreButton: Button
    private lateinit var moreImage: ImageView
    private lateinit var mainImage: ImageView
    /**
     * Shows the post's audio. It is bound to the VideoRecordPlayer kept on the PostData, through
     * updateRecordView.
     */
    private lateinit var recodeView: VideoRecordPlayerView

    private lateinit var titleText: TextView
    private lateinit var extraText: TextView
    private lateinit var likeText: TextView
    private lateinit var commentText: TextView
    private lateinit var seeAllButton: TextView
    private lateinit var likeButton: CommonStatefulButton
    private lateinit var commentButton: CommonStatefulButton
    private lateinit var correctButton: CommonStatefulButton

    /**
     * bindViews caches the full and shortened title here, so toggleExpanded can switch between
     * them without recomputing.
     */
    private var fullTitle = ""
    private var shortTitle = ""
    private var titleMode = 0  //  0 : No hideable , 1 : Hidden mode, 2: Visible all mode

    private lateinit var frameLayout: FrameLayout
    /**
     * Stays null when withComment is false, so every later use goes through ?.
     */
    private var commentView: CommentView? = null

    /**
     * The post currently shown. It is null until setPostData runs, and every click handler returns
     * quietly while it is null.
     */
    private var postData: PostData? = null

    /**
     * Property initializers and init blocks run in declaration order, so cacheListener further
     * down is not set yet here; initViews does not use it.
     */
    init {
        initViews(compact, withComment)
    }

    private fun initViews(compact: Boolean, withComment: Boolean) {
        // Inflating with this as the root attaches the layout's children to the card, which lets
        // the findViewById calls below search this view.
        inflate(activity, R.layout.view_feed, this)

        profileView = findViewById(R.id.view_feed_image_profile)
        profileText = findViewById(R.id.view_feed_text_name)
        followLayout = findViewById(R.id.view_feed_layout_follow)
        followButton = findViewById(R.id.view_feed_button_follow)
        languageView = findViewById(R.id.view_feed_layout_languages)
        speakView0 = findViewById(R.id.view_feed_layout_speak_0)
        speakImage0 = findViewById(R.id.view_feed_image_speak_0)
        speakView1 = findViewById(R.id.view_feed_layout_speak_1)
        speakImage1 = findViewById(R.id.view_feed_image_speak_1)
        learnView0 = findViewById(R.id.view_feed_layout_learn_0)
        learnImage0 = findViewById(R.id.view_feed_image_learn_0)
        learnView1 = findViewById(R.id.view_feed_layout_learn_1)
        learnImage1 = findViewById(R.id.view_feed_image_learn_1)
        dateText = findViewById(R.id.view_feed_text_date)
        moreImage = findViewById(R.id.view_feed_image_more)
        moreButton = findViewById(R.id.view_feed_button_more_touch)
        mainImage = findViewById(R.id.view_feed_image_main)
        recodeView = findViewById(R.id.view_feed_video_record_player)

        titleText = findViewById(R.id.view_feed_layout_root_4)
        extraText = findViewById(R.id.view_feed_layout_root_5)
        seeAllButton = findViewById(R.id.view_feed_layout_root_7)
        likeText = findViewById(R.id.view_feed_text_like)
        commentText = findViewById(R.id.view_feed_text_comments)
        likeButton = findViewById(R.id.view_feed_button_bottom_like)
        commentButton = findViewById(R.id.view_feed_button_bottom_comment)
        correctButton = findViewById(R.id.view_feed_button_bottom_correct)

        frameLayout = findViewById(R.id.view_feed_layout_root_12)
        // The latest-comment preview is only created and attached when withComment is true;
        // otherwise bindViews has nothing to show it in.
        if (withComment) {
            commentView = CommentView(activity)

            frameLayout.addView(commentView)
        }

        this.compact = compact

        // Handlers read postData when the tap happens, so after a rebind they act on whichever
        // post is bound now.
        profileView.setOnClickListener { openPersonProfile() }
        followButton.setOnClickListener { onButtonFollow() }
        moreButton.setOnClickListener { showMoreDialog() }
        mainImage.setOnClickListener { openMainImage() }
        recodeView.setOnClickListener { playAudio() }
        seeAllButton.setOnClickListener { toggleExpanded() }
        likeText.setOnClickListener { openFollowList() }
        commentText.setOnClickListener { openPostDetail() }
        likeButton.setOnClickListener { onLikeClick() }
        commentButton.setOnClickListener { openCommentDetail() }
        correctButton.setOnClickListener { openCorrection() }
    }

    /**
     * Guests get a toast instead of navigation. Otherwise it opens FeedDetailActivity with the
     * second argument true, unlike openPostDetail, which passes false. The post id must be
     * non-null or the !! throws.
     */
    private fun openCommentDetail() {
        postData?.let {
            if (G.isGuest()) {
                Toast.makeText(
                    activity,
                    R.string.alert_guest_sns_interaction,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                activity.startActivity(
                    FeedDetailActivity.newIntent(
                        activity,
                        it.id!!,
                        true,
                        false,
                        0
                    )
                )
            }
        }
    }

    /**
     * Same guest check and detail launch as openCommentDetail, but the second argument is false.
     * It is reached from the comment-count text.
     */
    private fun openPostDetail() {
        postData?.let {
            if (G.isGuest()) {
                Toast.makeText(
                    activity,
                    R.string.alert_guest_sns_interaction,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                activity.startActivity(
                    FeedDetailActivity.newIntent(
                        activity,
                        it.id!!,
                        false,
                        false,
                        0
                    )
                )
            }
        }
    }

    /**
     * Checks run in order: missing post, then empty text (checked before guest status), then
     * guest.
     */
    private fun openCorrection() {
        val post = postData ?: return

        if (post.text.toString().isEmpty()) {
            Toast.makeText(
                activity,
                R.string.error_there_is_no_text_to_correct,
                Toast.LENGTH_LONG
            ).show()
            return
        }

        if (G.isGuest()) {
            Toast.makeText(
                activity,
                R.string.alert_guest_sns_interaction,
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Request code 1 comes back to the hosting activity's onActivityResult. The boolean tells
        // CorrectionActivity whether the card sits inside FeedDetailActivity.
        activity.startActivityForResult(
            CorrectionActivity.createIntent(
                activity,
                post.id,
                activity is FeedDetailActivity
            ),
            1
        )
    }

    /**
     * Order of guards: guest, missing post, missing writer id, then a request already running.
     * Only after these does the button go to WORKING and the profile fetch start.
     */
    private fun onButtonFollow() {
        if (G.isGuest()) {
            Toast.makeText(
                activity,
                R.string.alert_guest_sns_interaction,
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val post = postData
        if (post == null) {
            ZLog.d("TAG", "postData is null")
            return
        }

        val writerId = post.writerId
        if (writerId == null) {
            ZLog.d("MainFeedPostView", "postData.writer id is null")
            return
        }

        // WORKING is set just below and cleared by the callbacks, so rapid taps cannot start a
        // second follow request.
        if (followButton?.getState() == CommonStatefulButton.State.WORKING) return
        followButton?.setState(CommonStatefulButton.State.WORKING)

        ZLog.d("MainFeedPostView", "startProfileData")

        GlobalHelper.fetchUserProfile(writerId,
            {
                ZLog.d("MainFeedPostView", "profileData : ${Gson().toJson(it)}")

                // On success the following state is fetched again and shown through
                // updateFollowingFlag. The second callback puts the button back to its previous
                // state. The third shows the insufficient-balance snack bar.
                GlobalProfile.switchToFollow(
                    activity,
                    it,
                    {
                        updateFollowingFlag(post)
                    },
                    {
                        ZLog.d("AddFriendDialog", "this.followButton.backState()")
                        followButton?.restoreState()
                    },
                    {
                        ZikSnackBar.showInsufficientBalance(activity)
                    })
            },
            null)
    }

    /**
     * A like runs in stages: warning dialog, likePost request, then a transaction call, and only
     * then are the local post and cache updated.
     */
    private fun onLikeClick() {
        val post = postData ?: return

        if (G.isGuest()) {
            Toast.makeText(
                activity,
                R.string.alert_guest_sns_interaction,
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Only DISABLE (not liked) starts a like. ENABLE and WORKING fall through to the empty
        // branch, so a liked post cannot be unliked here and taps during a request are ignored.
        when (likeButton.getState()) {
            CommonStatefulButton.State.DISABLE -> {
                likeButton.setState(CommonStatefulButton.State.WORKING)

                // The first listener goes ahead with the request. The second runs when the dialog
                // is turned down and resets the button to DISABLE.
                PostLikeWarningDialog.showIfNeeded(activity,
                    object : OnVoidListener {
                        override fun onCompleted() {
                            val params = IdTicketOtherIdPacket(G.userId,
                                G.ticket, post.id!!)
                            NexusAddress.likePost(params,
                                object : OnResultListener<LikePostResponse> {
                                    override fun onResult(response: LikePostResponse) {
                                        // Error 0 goes on to the transaction. Error 2 means the
                                        // post was deleted and shows a toast. Any other code just
                                        // resets the button.
                                        when (response.error) {
                                            0 -> {
                                                // The post's likes and flags change only after the
                                                // transaction succeeds. If it fails the button goes
                                                // back to DISABLE and nothing local changes.
                                                Nexus.transactionApiCall(
                                                    activity,
                                                    TransactionRequest(G.userId,
                                                        G.ticket,
                                                        post.writerId!!,
                                                        TransactionRequest.Type.LIKE_WALL_POST.type),
                                                    {
                                                        post.likes = response.likes
                                                        // Bit 1 of flags marks the post as liked by the
                                                        // user; bindViews reads it through Utils.hasFlags.
                                                        // Renotifying the cache entry makes every FeedView
                                                        // listening on this post id rebind.
                                                        post.flags = post.flags or 1L
                                                        G.cacheManager.postCache.renotify(post.id)
                                                        likeButton.setState(CommonStatefulButton.State.ENABLE)
                                                    },
                                                    object : OnResultListener<Throwable> {
                                                        override fun onResult(t: Throwable) {
                                                            likeButton.setState(
                                                                CommonStatefulButton.State.DISABLE)
                                                            G.showError(this@FeedView.activity, R.string.connection_problem)
                                                        }
                                                    }
                                                )
                                            }

                                            2 -> {
                                                likeButton.setState(CommonStatefulButton.State.DISABLE)
                                                Toast.makeText(activity,
                                                    R.string.deleted_post_alert,
                                                    Toast.LENGTH_LONG).show()
                                            }
                                            else -> likeButton.setState(CommonStatefulButton.State.DISABLE)
                                        }

                                    }
                                },
                                object : OnResultListener<Throwable> {
                                    override fun onResult(t: Throwable) {
                                        likeButton.setState(CommonStatefulButton.State.DISABLE)
                                        G.showError(activity, R.string.connection_problem)
                                    }
                                })
                        }
                    },
                    object : OnVoidListener {
                        override fun onCompleted() {
                            likeButton.setState(CommonStatefulButton.State.DISABLE)
                        }
                    })
            }
            else -> {}
        }
    }

    /**
     * Tapping the like-count text opens FollowActivity for this post's id.
     */
    private fun openFollowList() {
        postData?.let { activity.startActivity(
            FollowActivity.createIntent(
                activity,
                it.id!!,
                2
            )
        )}
    }

    /**
     * Only the first image URL opens in the pinch-zoom screen. A null list, an empty list or an
     * empty first URL does nothing.
     */
    private fun openMainImage() {
        postData?.let {
            it.images?.let { urls ->
                if (urls.isNotEmpty()) {
                    val url = urls[0]
                    if (url.isNotEmpty())
                        activity.startActivity(
                            ImagePinchActivity.newIntent(
                                activity,
                                url
                            )
                        )
                }
            }
        }
    }

    /**
     * The dialog gets its layout plus two callbacks: one handles clicks on its items, and one runs
     * when it is created to choose which items are shown.
     */
    private fun showMoreDialog() {
        DialogAutomated.newInstance(R.layout.posting_more_dialog,
            { dialogClickEvent, view ->
                dialogClickEvent.dismiss()

                // The dialog is dismissed first. Then the clicked view is matched by identity
                // against the dialog's synthetic view properties.
                when (view) {
                    dialogClickEvent.uiEdit ->
                        activity.startActivity(FeedWriteActivity.createIntent(activity, true, postData))
                    dialogClickEvent.uiDelete ->
                        postData?.let { postData ->
                            TwoButtonDialog.showMessageResDialog(activity, R.string.are_you_sure_to_remove) {
                                val blockingUserId = postData.id ?: ""
                                val blockingPd = CommonIndicator.show(activity, false)
                                NexusAddress.blockUser(
                                    IdTicketOtherIdPacket(
                                        G.userId,
                                        G.ticket,
                                        blockingUserId
                                    ),
                                    object : OnResultListener<ResponseBase> {
                                        override fun onResult(result: ResponseBase) {
                                            blockingPd.dismiss()

                                            // Only error 0 notifies removedListener. Other codes
                                            // just close the indicator.
                                            when (result.error) {
                                                0 -> this@FeedView.removedListener(blockingUserId)
                                            }
                                        }
                                    },
                                    G.createErrorListener(activity, blockingPd)
                                )
                            }
                        }
                    // Opens the block/report dialog for the writer and this post. The empty
                    // strings and false fill the dialog's other parameters.
                    dialogClickEvent.uiBlockReport -> {
                        postData?.let {
                            BlockReportDialog.show(
                                activity,
                                it.writerId!!,
                                "",
                                "",
                                it.id!!,
                                "",
                                false
                            )
                        }
                    }
                    else -> G.onUnhandledClick()
                }
            },
            { dialogCreatedEvent, _ ->
                postData?.let {
                    // The post's author sees edit and delete; anyone else sees only block/report.
                    if (it.writerId == G.userId) {
                        dialogCreatedEvent.uiEdit.visibility = VISIBLE
                        dialogCreatedEvent.uiDelete.visibility = VISIBLE
                        dialogCreatedEvent.uiBlockReport.visibility = GONE
                    } else {
                        dialogCreatedEvent.uiEdit.visibility = GONE
                        dialogCreatedEvent.uiDelete.visibility = GONE
                        dialogCreatedEvent.uiBlockReport.visibility = VISIBLE
                    }
                }
            }).show(activity.supportFragmentManager, null)
    }

    private fun openPersonProfile() {
        postData?.let {
            PersonProfileActivity.start(activity,
                it.writerId)
        }
    }

    /**
     * Only the first audio URL is played.
     */
    private fun playAudio() {
        postData?.let { post ->
            post.audios?.let { playRecord(post, it[0]) }
        }
    }

    /**
     * Switches between collapsed (1) and expanded (2). Mode 0 stays as it is, but updateTitle
     * still runs.
     */
    private fun toggleExpanded() {
        when (titleMode) {
            1 -> titleMode++
            2 -> titleMode--
            else -> {}
        }

        updateTitle()
    }

    /**
     * The player is created in bindViews, so this returns early if the post has no audio player
     * yet. A tap stops playback if it is running; otherwise other players are released first, so
     * one post plays at a time.
     */
    private fun playRecord(pd: PostData, url: String) {
        val player = pd.mRecordPlayer ?: return

        if (player.isPlaying()) {
            player.stop()
        } else {
            VideoRecordPlayer.releaseOtherPlayer(player)
            player.play(url)
        }
        // The UI listener is attached again after each toggle, so progress updates from the player
        // redraw this card's record view.
        player.setUpdateUIListener(object : VideoRecordPlayer.UpdateUIListener {
            override fun onUpdate() {
                updateRecordView()
            }
        })
        updateRecordView()
    }

    /**
     * Pushes the shared player's current state into recodeView. It runs after each play, stop or
     * progress update.
     */
    private fun updateRecordView() {
        postData?.mRecordPlayer?.bind(recodeView)
    }

    /**
     * Ignores the key and value it receives and rebinds the whole card from this.postData whenever
     * the cache reports a change for the registered id.
     */
    private val cacheListener = object :
        CacheListener<String?, PostData> {
        override fun onValueChanged(key: String?, value: PostData) {
            bindViews()
        }
    }

    /**
     * Fetches the writer's profile and sets the follow button to ENABLE when the user already
     * follows them, otherwise DISABLE. A null profile leaves the button unchanged. writerId must
     * be non-null.
     */
    private fun updateFollowingFlag(pd: PostData) {
        GlobalHelper.fetchUserProfile(pd.writerId!!,
            {
                if (null != it) {
                    followButton.setState(if (it.flagImFollowing())
                        CommonStatefulButton.State.ENABLE
                    else
                        CommonStatefulButton.State.DISABLE)
                }
            },
            null)
    }

    /**
     * Mode 0 shows the full text with no toggle. Mode 1 shows the short text with "see all". Mode
     * 2 shows the full text with "fold".
     */
    private fun updateTitle() {
        when (titleMode) {
            0 -> {
                titleText.text = fullTitle
                seeAllButton.visibility = View.GONE
            }

            1 -> {
                titleText.text = shortTitle
                seeAllButton.visibility = View.VISIBLE
                seeAllButton.text = activity.getString(R.string.see_all)
            }

            2 -> {
                titleText.text = fullTitle
                seeAllButton.visibility = View.VISIBLE
                seeAllButton.text = activity.getString(R.string.fold)
            }
        }
    }

    fun setCommentButtonVisible(visible: Boolean){
        commentButton.visibility = if(visible) View.GONE else View.VISIBLE
    }

    /**
     * The cache listener moves only when the new post differs by equals: it is removed under the
     * old post's id and added under the new one. bindViews runs every time, so calling again with
     * the same post refreshes the card.
     */
    fun setPostData(postData: PostData) {
        if (this.postData != postData) {
            val prevPostData = this.postData
            if (null != prevPostData) {
                ZLog.d(
                    "MainFeedPostView",
                    "setPostData : removeListener for " + prevPostData.id + ", " + this
                )
                G.cacheManager.postCache.removeListener(
                    prevPostData.id,
                    cacheListener
                )
            }

            ZLog.d("MainFeedPostView", "setPostData : addListener for " + postData.id + ", " + this)
            G.cacheManager.postCache.addListener(postData.id, cacheListener)
        }
        this.postData = postData
        bindViews()
    }

    /**
     * The card is rebuilt from scratch on each call. It stops if the activity is destroyed,
     * because Glide refuses to start a load for a destroyed activity.
     */
    private fun bindViews() {
        val pd = postData ?: return

        if (activity.isDestroyed)
            return

        // profiles
        Glide.with(activity)
            .applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
            .load(pd.profileImg)
            .into(profileView.photo)

        NameUtils.setNameOnTextView(profileText,
            pd.name!!,
            pd.fname)

        // The follow control is hidden in compact mode, for guests, and on the user's own posts.
        followLayout.visibility = run {
            if (compact || G.isGuest() || pd.writerId == G.userId)
                View.GONE
            else
                View.VISIBLE
        }

        // The follow state is fetched from the network on every bind, not read from the post.
        updateFollowingFlag(pd)

        // The more icon becomes INVISIBLE, so it keeps its space, while its larger touch target is
        // removed with GONE.
        moreImage.visibility = run {
            if (G.isGuest())
                View.INVISIBLE
            else
                View.VISIBLE
        }

        moreButton.visibility = run {
            if (G.isGuest())
                View.GONE
            else
                View.VISIBLE
        }

        run {
            if (compact) {
                languageView.visibility = View.GONE
            } else {
                // There are two fixed flag slots. All are hidden first, so slots left over from a
                // previously bound post do not stay visible.
                val speakViews = arrayOf(speakView0, speakView1)
                val speakImages = arrayOf(speakImage0, speakImage1)

                // init all languages
                for (i in speakViews.indices) {
                    speakViews[i].visibility = View.GONE
                }

                // pd.parse() is called before the language lists are read.
                pd.parse()
                var speakIndex = 0
                run {
                    // languageCodes and languageLevels are read in parallel by index, and only
                    // levels above 2 count. For example, levels [1, 3, 4, 5] fill the two slots
                    // with indexes 1 and 2, then the loop breaks before index 3.
                    val languages: ArrayList<String>? = pd.languageCodes
                    val levels: ArrayList<Int>? = pd.languageLevels
                    if (null == languages || null == levels) {
                        return@run
                    }

                    for (i in languages.indices) {
                        if (levels[i] > 2) {
                            val country =
                                G.countryCodeOf(languages[i])
                            if (null != country) {
                                // The drawable is looked up by the name "flag_" plus the
                                // lowercased country code. getIdentifier returns 0 when there is
                                // no such drawable, and that language is then skipped without
                                // using a slot.
                                val id = resources.getIdentifier(
                                    "flag_" + country.toLowerCase(), "drawable", activity.packageName
                                )
                                if (0 != id) {
                                    speakViews[speakIndex].visibility = View.VISIBLE
                                    speakImages[speakIndex].setImageResource(id)

                                    ++speakIndex
                                    if (speakIndex == speakViews.size)
                                        break
                                }
                            }
                        }
                    }
                }

                // Learning languages use the same slot filling, with no level filter.
                val learnViews = arrayOf(learnView0, learnView1)
                val learnImages = arrayOf(learnImage0, learnImage1)

                // init all languages
                for (i in learnViews.indices) {
                    learnViews[i].visibility = View.GONE
                }

                run {
                    val languages: ArrayList<String>? = pd.learnLangCodes
                    if (null == languages) {
                        return@run
                    }

                    var learnIndex = 0
                    for (i in languages.indices) {
                        val country = G.countryCodeOf(languages[i])
                        if (null != country) {
                            val id = resources.getIdentifier(
                                "flag_" + country.toLowerCase(), "drawable", activity.packageName
                            )
                            if (0 != id) {
                                learnViews[learnIndex].visibility = View.VISIBLE
                                learnImages[learnIndex].setImageResource(id)

                                ++learnIndex
                                if (learnIndex == learnViews.size) {
                                    break
                                }
                            }
                        }
                    }
                }

                // The row is shown even when no flag slot was filled.
                languageView.visibility = View.VISIBLE
            }
        }

        // date
        run {
            // unixSeconds is in seconds and Calendar needs milliseconds, so 90 becomes 90000. The
            // text is formatted with the localized date_format pattern and the default locale.
            val cal: Calendar =
                GregorianCalendar.getInstance()
            cal.timeInMillis = 1000L * pd.unixSeconds
            val format =
                SimpleDateFormat(activity.getString(R.string.date_format), Locale.getDefault())
            val dateString = format.format(cal.time)

            dateText.text = dateString
        }

        run {
            // Only the first image is shown. An empty first URL leaves the view visible without
            // starting a load.
            val urls = pd.images
            if (null == urls || 0 == urls.size) {
                mainImage.visibility = View.GONE
                return@run
            }

            val url = urls[0]

            if (url.isNotEmpty()) {
                Glide.with(activity)
                    .load(url)
                    .into(mainImage)
            }
            mainImage.visibility = View.VISIBLE
        }

        run {
            // Audio needs both a URL list and a length list; if either is null or empty, the
            // player view is hidden.
            val urls = pd.audios
            val lengths = pd.lengths
            if (null == urls || 0 == urls.size || null == lengths || 0 == lengths.size) {
                recodeView.visibility = View.GONE
                return@run
            }

            // The player is created lazily and stored on the PostData, so it outlives this card
            // and a recycled view can pick up a playback that is already running.
            if (null == pd.mRecordPlayer)
                pd.mRecordPlayer = VideoRecordPlayer()

            val player = pd.mRecordPlayer!!
            // lengths holds seconds and the player takes milliseconds: 12 becomes 12000.
            player.setDuration(1000 * lengths[0])
            player.setXButtonEnabled(false)
            player.playLocalRecord(1)
            player.setUpdateUIListener(object : VideoRecordPlayer.UpdateUIListener {
                override fun onUpdate() {
                    updateRecordView()
                }
            })
            updateRecordView()
            recodeView.visibility = View.VISIBLE
        }

        run {
            // A title is shortened only when it is over 150 characters and 150/length is below
            // 0.7, which in practice means 215 characters or more. For example, 200 characters
            // gives 0.75, so it is shown in full with mode 0. 300 characters gives 0.5, so it
            // shows the first 150 characters plus "..." with mode 1.
            val title = pd.text.toString()
            if (title.isNotEmpty()) {
                fullTitle = title
                shortTitle = ""

                if (title.length > 150 && 150.toFloat() / title.length < 0.7f) {
                    shortTitle = title.substring(0,
                        if (150 < title.length) 150 else title.length) + "..."
                    // titleMode is reset on every bind, so a rebind from the cache collapses an
                    // expanded long title again.
                    titleMode = 1
                } else {
                    titleMode = 0
                }

                updateTitle()

                titleText.visibility = View.VISIBLE
            } else {
                titleText.visibility = View.GONE
                seeAllButton.visibility = View.GONE
            }
        }

        run {
            // The extra text is hidden on every bind.
            extraText.visibility = View.GONE
        }

        run {
            // A count of 0 hides the text. 1 uses the singular string and 2 or more the plural, so
            // 3 becomes "3" followed by the likes string.
            val likes = pd.likes
            if (0 < likes) {
                likeText.visibility = View.VISIBLE
                val unit = if (1 < likes) R.string.likes else R.string.like
                likeText.text = "$likes ${activity.getString(unit)}"
            } else {
                likeText.visibility = View.GONE
            }
        }

        run {
            val comments = pd.numComments
            if (0 < comments) {
                commentText.visibility = View.VISIBLE
                val unit = if (1 < comments) R.string.comments else R.string.comment
                commentText.text = "$comments ${activity.getString(unit)}"
            } else {
                commentText.visibility = View.GONE
            }
        }

        run {
            // like button
            likeButton.setState(if (Utils.hasFlags(pd.flags, 1L)) {
                CommonStatefulButton.State.ENABLE
            } else {
                CommonStatefulButton.State.DISABLE
            })
        }

        run {
            // comments
            val comments = pd.comments

            // Only the last comment in the list is shown. With no comments, the preview is hidden.
            if (null != comments && comments.isNotEmpty())
                commentView?.bind(comments[comments.size - 1])

            commentView?.visibility = if (null != comments && comments.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * When the window stops being visible, the current record playback is released, so audio does
     * not keep playing behind another screen.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        if (visibility == View.VISIBLE)
            return

        RecordPlayer.releaseCurrent()
    }
}
