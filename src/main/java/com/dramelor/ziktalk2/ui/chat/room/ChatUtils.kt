/*
 * Turns a chat message into a short summary string according to its type, and keeps the
 * typing-indicator views in step with who is typing. extractContent reads ChatMessageData.type and
 * message. For types 3 to 5 it parses the message as JSON through GlobalHelper. updateTypingOthers
 * matches the typing id against the room's profile list and both reads and rewrites a
 * ChatRoomTypingOtherUIInfo. The same info object has to be passed on every call for its check on
 * an unchanged typing user to work.
 */
package com.dramelor.ziktalk2.ui.chat.room

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.ChatAudio
import com.dramelor.ziktalk2.data.ChatCorrection
import com.dramelor.ziktalk2.data.ChatCorrectionData
import com.dramelor.ziktalk2.data.ChatImage
import com.dramelor.ziktalk2.data.ChatMessageData
import com.dramelor.ziktalk2.data.ChatProfileData
import com.dramelor.ziktalk2.data.ChatRoomInfo
import com.dramelor.ziktalk2.data.ui.ChatRoomTypingOtherUIInfo
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object ChatUtils {
    /**
     * Returns the text summary of a message, depending on its type.
     */
    fun extractContent(data: ChatMessageData):String{
        // Stays empty for any type not listed below and whenever JSON parsing returns null; for
        // example, type 1 yields "".
        var content:String= ""
        when(data.type.toInt()){
            0,2->{
                content=data.message
            }
            3->{
                //image
                val chatImage = GlobalHelper.parseJson(data.message, ChatImage::class.java)
                if(chatImage!=null){
                    content= chatImage.m!!
                }
            }
            4->{
                //audio
                val chatAudio = GlobalHelper.parseJson(data.message, ChatAudio::class.java)
                if(chatAudio!=null){
                    content= chatAudio.m!!
                }
            }
            5->{
                //correction
                val chatCorrection = GlobalHelper.parseJson(data.message, ChatCorrection::class.java)
                if(chatCorrection!=null){
                    val correctionData= ChatCorrectionData()
                    // parseChatCorrections fills correctionData from the c field, and
                    // buildCorrectionText then combines its correction list with its message to
                    // make the summary.
                    GlobalHelper.parseChatCorrections(correctionData, chatCorrection.c)
                    content= GlobalHelper.buildCorrectionText(correctionData.correctionDatas,correctionData.message)
                }
            }
        }
        return content
    }
    /**
     * Updates the thumbnail and the count of other users who are typing.
     */
    fun updateTypingOthers(
        typingId: String?,
        count: Int,
        oldUiInfo: ChatRoomTypingOtherUIInfo,
        chatRoomInfo: ChatRoomInfo?,
        uiProfileImage: CommonProfileImageView,
        uiHolderTypingPeopleThumbnail:FrameLayout,
        uiTypingOtherNumber:TextView
    ) {
        // With no room info nothing changes, not even the count label or oldUiInfo.
        if (chatRoomInfo != null) {
            uiTypingOtherNumber.text=count.toString()
            // A count of 0 or 1 with a non-null id takes the thumbnail path; a null id or a count
            // of 2 or more shows the generic picture instead.
            if (typingId!=null&&count <= 1) {
                //ONLY ONE, So we see his/her Thumbnail
                if(typingId!=oldUiInfo.mId){
                    //typing user has changed
                    var targetProfile: ChatProfileData? =null
                    // Linear search of the room profiles; the first profile whose id matches is
                    // used.
                    for( profile in chatRoomInfo.profiles) {
                        if (profile.id == typingId) {
                            targetProfile =profile
                            break
                        }
                    }
                    if(targetProfile==null){
                        //잘못된 경우
                        uiProfileImage.visibility=View.INVISIBLE
                        //프로필사진 대신 그림을 보여준다.
                        uiHolderTypingPeopleThumbnail.visibility=View.VISIBLE
                    }else{
                        //실제 사람이 있는 경우
                        val glide= Glide.with(G.context)
                        // The placeholder shows while the photo loads; it is set as a default
                        // option on this request manager before load is called.
                        glide.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
                        val request = glide.load(targetProfile.profilePhotoUrl)
                        request.into(uiProfileImage.photo)
                        uiProfileImage.visibility=View.VISIBLE
                        uiHolderTypingPeopleThumbnail.visibility=View.INVISIBLE
                    }
                }
            } else {
                //NO SINGLE KNOWN USER
                uiProfileImage.visibility=View.INVISIBLE
                //프로필사진 대신 그림을 보여준다.
                uiHolderTypingPeopleThumbnail.visibility=View.VISIBLE
            }
            //Update Info.
            oldUiInfo.mId=typingId
            // Both values are stored after every call with room info, so the next call compares
            // against this id.
            oldUiInfo.mTypingOtherNumber=count
        }
    }
}
