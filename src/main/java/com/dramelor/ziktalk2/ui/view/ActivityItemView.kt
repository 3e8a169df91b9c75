/*
 * Renders one row of the activity feed from a notification. The layout is inflated once in the
 * constructor, and bindNotification then fills the synthetic view references. bindNotification
 * uses the numeric type to pick a payload class and parses the notification's JSON data into it.
 * It then loads the actor's image with Glide, fills a message template, shows or hides the body
 * text, and makes a tap on the photo open that person's profile. After the type branch it formats
 * the timestamp with a pattern chosen by the current locale.
 */
package com.dramelor.ziktalk2.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.GlobalUtils
import com.dramelor.ziktalk2.data.NotificationCommentTypeData
import com.dramelor.ziktalk2.data.NotificationData
import com.dramelor.ziktalk2.data.NotificationEarnTypeData
import com.dramelor.ziktalk2.data.NotificationFollowTypeData
import com.dramelor.ziktalk2.data.NotificationLikeTypeData
import com.dramelor.ziktalk2.data.NotificationReferTypeData
import com.dramelor.ziktalk2.data.NotificationReferredTypeData
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.view_activity_item.view.*

import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

class ActivityItemView(context: Context) : LinearLayout(context) {

    /**
     * Holds the notification from the latest bindNotification call; because it is lateinit,
     * reading it before the first bind throws.
     */
    lateinit var mNotificationData: NotificationData

    init {
        init(null, 0)
    }

    /**
     * Sets full width and content height, then inflates view_activity_item with this view as the
     * parent, so uiProfileImage, uiNotificationMessage, uiContent and uiDate become its children.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_activity_item, this)
    }

    /**
     * Every branch parses the payload into its own class. If parsing returns null, the method
     * returns at once, so the message, content, listener and date keep whatever they showed
     * before. A type outside 1 to 7 matches no branch and only the date is updated.
     */
    fun bindNotification(notificationData: NotificationData) {
        this.mNotificationData = notificationData

        when (notificationData.type) {
            1 -> {
                // Type 1 uses the follow payload, and a tap on the photo opens the profile of
                // followerId.
                val data = GlobalHelper.parseJson(notificationData.data, NotificationFollowTypeData::class.java)
                if (data == null) {
                    return
                }

                Glide.with(G.context)
                        .apply { applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp)) }
                        .load(data.img)
                        .into(uiProfileImage.photo)
                // Replaces the "{s}" placeholder with the actor's name; name!! throws if the
                // payload carries no name.
                uiNotificationMessage.text = G.context.getString(R.string.notification_message_follow).replace("{s}", data.name!!)
                // Follow notifications have no body text, so the content line is removed from
                // layout instead of being left blank.
                uiContent.visibility = View.GONE
                uiProfileImage.setOnClickListener {
                    PersonProfileActivity.start(context, data.followerId)
                }
            }
            2 -> {
                // Type 2 uses the comment payload; it shows the comment text and opens the
                // commentator's profile on a tap.
                val data = GlobalHelper.parseJson(notificationData.data, NotificationCommentTypeData::class.java)
                if (data == null) {
                    return
                }

                Glide.with(G.context)
                        .apply { applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp)) }
                        .load(data.img)
                        .into(uiProfileImage.photo)
                uiNotificationMessage.text = G.context.getString(R.string.notification_message_post).replace("{s}", data.name!!)
                uiContent.text = data.text
                uiContent.visibility = View.VISIBLE
                uiProfileImage.setOnClickListener {
                    PersonProfileActivity.start(context, data.commentatorId)
                }
            }
            3 -> {
                // Type 3 uses the like payload, and a tap opens the profile of uid.
                val data = GlobalHelper.parseJson(notificationData.data, NotificationLikeTypeData::class.java)
                if (data == null) {
                    return
                }

                Glide.with(G.context)
                        .apply { applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp)) }
                        .load(data.img)
                        .into(uiProfileImage.photo)
                uiNotificationMessage.text = G.context.getString(R.string.notification_message_like).replace("{s}", data.name!!)
                uiContent.visibility = View.GONE
                uiProfileImage.setOnClickListener {
                    PersonProfileActivity.start(context, data.uid)
                }
            }
            4 -> {
                // Type 4 reuses the comment payload class but shows the mention message, with the
                // mentioning text in the content line.
                val data = GlobalHelper.parseJson(notificationData.data, NotificationCommentTypeData::class.java)
                if (data == null) {
                    return
                }

                Glide.with(G.context)
                        .apply { applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp)) }
                        .load(data.img)
                        .into(uiProfileImage.photo)
                uiNotificationMessage.text = G.context.getString(R.string.notification_message_mention).replace("{s}", data.name!!)
                uiContent.text = data.text
                uiContent.visibility = View.VISIBLE
                uiProfileImage.setOnClickListener {
                    PersonProfileActivity.start(context, data.commentatorId)
                }
            }
            5 -> {
                // Type 5 reports earnings through the earn payload.
                val data = GlobalHelper.parseJson(notificationData.data, NotificationEarnTypeData::class.java)
                if (data == null) {
                    return
                }

                Glide.with(G.context)
                        .apply { applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp)) }
                        .load(data.img)
                        .into(uiProfileImage.photo)
                // Converts the stored ratio with ratioToPercent before formatting it with
                // formatDecimal1, which fills "{s2}" while "{s1}" takes the name.
                val earning = GlobalHelper.ratioToPercent(data.earning)
                val text = G.context.getString(R.string.notification_message_earn).replace("{s1}", data.name!!).replace("{s2}", G.formatDecimal1.format(earning))
                // Swaps the "{gem}" marker in the finished text for the gem drawable, sized from
                // font_size_14dp, so it sits inline with the message.
                uiNotificationMessage.text = GlobalHelper.makeImageSpannable(text, "{gem}", R.drawable.gem_17dp, resources.getDimensionPixelSize(R.dimen.font_size_14dp), 0.75f)
                uiContent.visibility = View.GONE
                uiProfileImage.setOnClickListener {
                    PersonProfileActivity.start(context, data.uid)
                }
            }
            6 -> {
                // Types 6 and 7 differ only in payload class and message string; both open the
                // profile of uid.
                val data = GlobalHelper.parseJson(notificationData.data, NotificationReferredTypeData::class.java)
                if (data == null) {
                    return
                }

                Glide.with(G.context)
                        .apply { applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp)) }
                        .load(data.img)
                        .into(uiProfileImage.photo)
                uiNotificationMessage.text = G.context.getString(R.string.notification_message_referred).replace("{s}", data.name!!)
                uiContent.visibility = View.GONE
                uiProfileImage.setOnClickListener {
                    PersonProfileActivity.start(context, data.uid)
                }
            }
            7 -> {
                val data = GlobalHelper.parseJson(notificationData.data, NotificationReferTypeData::class.java)
                if (data == null) {
                    return
                }

                Glide.with(G.context)
                        .apply { applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp)) }
                        .load(data.img)
                        .into(uiProfileImage.photo)
                uiNotificationMessage.text = G.context.getString(R.string.notification_message_refer).replace("{s}", data.name!!)
                uiContent.visibility = View.GONE
                uiProfileImage.setOnClickListener {
                    PersonProfileActivity.start(context, data.uid)
                }
            }
        }

        val calendar = GregorianCalendar.getInstance()
        // unixSeconds is converted to milliseconds for the calendar, so 1,500,000,000 seconds
        // becomes 1,500,000,000,000 ms.
        calendar.timeInMillis = notificationData.unixSeconds * 1000

        val currentLocale = GlobalUtils.getCurrentLocale()
        // In Korean locales the date_format resource comes first and the meridiem comes before the
        // time. Other locales use year/month/day followed by the time and then the marker, so
        // 14:07 prints as "02:07 PM" there.
        if (currentLocale == Locale.KOREA || currentLocale == Locale.KOREAN) {
            uiDate.text = SimpleDateFormat(G.context.getString(R.string.date_format) + " aa hh:mm", currentLocale).format(calendar.time)
        } else {
            uiDate.text = SimpleDateFormat("yyyy/MM/dd hh:mm aa", currentLocale).format(calendar.time)
        }
    }
}
