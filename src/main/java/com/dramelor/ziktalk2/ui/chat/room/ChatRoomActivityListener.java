/*
 * Declares what a chat room host exposes: handling message and view clicks, the above and below
 * request packs, the room info and window token, starting above and below loading with an int
 * mode, and the typing-other view.
 */
package com.dramelor.ziktalk2.ui.chat.room;

import android.os.IBinder;
import android.view.View;

import com.dramelor.ziktalk2.data.ChatMessageData;
import com.dramelor.ziktalk2.data.ChatRoomInfo;
import com.dramelor.ziktalk2.ui.chat.ChatRoomInfosRequestPack;
import com.dramelor.ziktalk2.ui.chat.ChatRoomItemViewTypingOther;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ChatRoomActivityListener {
    void onChatMessageClick(ChatMessageData d, View sender);

    ChatRoomInfosRequestPack getBelowRequestPack();
    ChatRoomInfosRequestPack getAboveRequestPack();
    void showMessage(String message);

    void onViewClicked(View view);

    IBinder getWindowToken();

    ChatRoomInfo getChatRoomInfo();


    void loadAboveInfos(int mode);

    void requestBelowInfos(int mode, Function0<Unit> callback);

    ChatRoomItemViewTypingOther getTypingOtherView();

    void onTypingOtherBound(ChatRoomItemViewTypingOther view);

    public static final class DefaultImpls {
        /**
         * Follows Kotlin's default-argument call shape. When the 2 bit of mask is set, callback is
         * treated as omitted and replaced with null, so mask 2 gives requestBelowInfos(mode, null)
         * and mask 0 passes callback through. A non-null handler throws
         * UnsupportedOperationException.
         */
        public static void requestBelowInfos(ChatRoomActivityListener listener, int mode, Function0 callback, int mask, Object handler) {
            if(handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestBelowInfos");
            } else {
                if((mask & 2) != 0) {
                    callback = null;
                }

                listener.requestBelowInfos(mode, callback);
            }
        }

    }
}
