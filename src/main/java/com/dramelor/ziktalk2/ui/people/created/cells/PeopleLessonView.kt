/*
 * Builds a people-screen card with two tappable images, one for the lesson whose id is "daily" and
 * one for the full lesson list. At construction it inflates the layout and sends a lesson request
 * for nine lessons. From the reply it keeps the lesson with the matching id in selectedLesson and
 * loads that lesson's image into both images and its title into the daily title. Tapping the daily
 * image opens that lesson's detail screen. If the lesson has not arrived yet, the tap repeats the
 * request with a progress indicator and opens the detail from the reply. selectedLesson is shared
 * state written by both replies.
 */
package com.dramelor.ziktalk2.ui.people.created.cells

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.GetLessonsPacket
import com.dramelor.ziktalk2.data.LessonData
import com.dramelor.ziktalk2.data.response.GetLessonsResponse
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.lesson.detail.LessonDetailActivity
import com.dramelor.ziktalk2.ui.lesson.list.LessonListActivity
import com.github.siyamed.shapeimageview.RoundedImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * The only constructor takes an AppCompatActivity rather than the (Context, AttributeSet) pair
 * that XML inflation needs, so this view can only be created in code.
 */
@SuppressLint("ViewConstructor")
class PeopleLessonView(val activity: AppCompatActivity) : ConstraintLayout(activity) {

    // Id of the lesson shown in this cell
    private val lessonId = "daily"
    /**
     * Stays null until a reply with error 0 contains a lesson whose id equals lessonId, so a reply
     * without "daily" among its nine lessons leaves it null.
     */
    private var selectedLesson: LessonData? = null
    lateinit var uiImageBGDaily: RoundedImageView
    lateinit var uiTitleDaily: TextView
    lateinit var uiImageBGAll: RoundedImageView
    lateinit var uiTitleAll: TextView

    init {
        initView()
    }

    private fun initView() {
        ViewGroup.inflate(context, R.layout.view_people_lesson_item, this)
        // The params type matches a LinearLayout parent: the card fills the parent's width and
        // wraps its height.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        getLesson()

        uiImageBGDaily = findViewById(R.id.uiImageBGDaily)
        uiTitleDaily = findViewById(R.id.uiTitleDaily)
        uiImageBGAll = findViewById(R.id.uiImageBGAll)
        uiTitleAll = findViewById(R.id.uiTitleAll)

        uiImageBGDaily.setOnClickListener {
            // With a cached lesson, the tap falls through to the startActivity below. Otherwise
            // run sends a fresh request and yields null, so the click returns at once and the
            // detail screen is opened from the reply instead.
            val lesson = selectedLesson ?: run {
                val packet = GetLessonsPacket().also {
                    it.id = G.userId
                    it.ticket = G.ticket
                    it.lang = GlobalHelper.nativeLanguageCode
                    it.learnLang = GlobalHelper.learnLanguageCode
                    it.categoryId = null
                    it.count = 9
                    it.pin = null
                }

                val progress = CommonIndicator.show(activity, false)
                NexusAddress.getLessons(
                    packet,
                    object : OnResultListener<GetLessonsResponse> {
                        override fun onResult(response: GetLessonsResponse) {
                            // The indicator is dismissed before the error check, so it closes on
                            // every result. A non-zero error then opens nothing.
                            progress.dismiss()
                            if (response.error == 0) {
                                // Caches the match, so later taps open the detail directly without
                                // another request.
                                selectedLesson = response.values.find { it -> it.id == lessonId }
                                selectedLesson?.let {
                                    context.startActivity(LessonDetailActivity.createIntent(context, it))
                                }
                            }
                        }
                    },
                    G.createErrorListener(activity, progress)
                )
                null
            } ?: return@setOnClickListener

            context.startActivity(LessonDetailActivity.createIntent(context, lesson))
        }
        // This image opens the lesson list whether or not the daily lesson ever loaded.
        uiImageBGAll.setOnClickListener {
            context.startActivity(LessonListActivity.createIntent(context))
        }
    }

    /**
     * Builds the same packet as the click fallback, but shows no indicator and passes null in
     * place of an error listener.
     */
    private fun getLesson() {
        val packet = GetLessonsPacket().also {
            it.id = G.userId
            it.ticket = G.ticket
            it.lang = GlobalHelper.nativeLanguageCode
            it.learnLang = GlobalHelper.learnLanguageCode
            it.categoryId = null
            it.count = 9
            it.pin = null
        }

        NexusAddress.getLessons(packet, object : OnResultListener<GetLessonsResponse> {
            override fun onResult(response: GetLessonsResponse) {
                if (response.error == 0) {
                    selectedLesson = response.values.find { it -> it.id == lessonId }
                    selectedLesson?.let { lesson ->
                        val dailyManager = Glide.with(G.context)
                        // applyDefaultRequestOptions sets defaults on this RequestManager, so it
                        // must run before load for the light-gray placeholder to show while the
                        // image downloads.
                        dailyManager.applyDefaultRequestOptions(RequestOptions().placeholder(R.color.lightGray))
                        dailyManager.load(lesson.image).into(uiImageBGDaily)
                        uiTitleDaily.text = lesson.title
                        val allManager = Glide.with(G.context)
                        allManager.applyDefaultRequestOptions(RequestOptions().placeholder(R.color.lightGray))
                        // Both images get the same lesson.image, and uiTitleAll is never set here.
                        allManager.load(lesson.image).into(uiImageBGAll)
                    }
                }
            }
        }, null)
    }

}
