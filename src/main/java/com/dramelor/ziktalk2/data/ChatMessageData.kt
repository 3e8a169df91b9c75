/*
 * Chat message model filled from a database row, plus display state derived from its time. setData
 * copies the stored fields and then calls update, which rebuilds the date and the HH:mm label.
 * Code that sets unixTime directly must call update itself.
 */
package com.dramelor.ziktalk2.data

import com.dramelor.ziktalk2.andre.GlobalUtils
import com.dramelor.ziktalk2.dbData.DBChatMessageData
import com.dramelor.ziktalk2.ui.record.RecordPlayer
import java.text.SimpleDateFormat
import java.util.Date

open class ChatMessageData {
    @JvmField var roomId : String? = null
    @JvmField var messageId : Int = 0
    @JvmField var userId : String? = null
    @JvmField var message : String = "" // 보내는 메시지
    @JvmField var type : Long = 0
    @JvmField var unixTime : Long = 0

    /**
     * These fields are marked transient, so serializers that honor the JVM flag skip this view
     * state.
     */
    @Transient var mRecordPlayer: RecordPlayer? = null

    @Transient var mTranslatedMessage: String = "" // 번역된 메시지
    @Transient var mShowExtraMessage: Boolean = false
    @Transient var mShowTimeText: Boolean = false
    @Transient var mTimeText: String = ""
    @Transient var mDate: Date? = null // 만들어진 날짜

    fun setData(dbData: DBChatMessageData) {
        roomId = dbData.roomId
        messageId = dbData.messageId
        userId = dbData.userId
        type = dbData.type
        message = dbData.message
        unixTime = dbData.unixTime

        update()
    }

    fun update() {
        // Date takes epoch milliseconds, so unixTime is read as milliseconds, not seconds.
        mDate = Date(unixTime)
        mTimeText = SimpleDateFormat("HH:mm", GlobalUtils.getCurrentLocale()).format(mDate)
    }
}
