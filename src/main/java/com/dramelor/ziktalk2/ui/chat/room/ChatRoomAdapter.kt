/*
 * Feeds a chat room RecyclerView from two lists: aboveInfos fills positions from the top, read
 * from its end back to index 0, and belowInfos follows in order. getItemInfo turns an adapter
 * position into an element of one list. getItemViewType, onCreateViewHolder and onBindViewHolder
 * all go through it, so the cell class cast in onBindViewHolder must match the type chosen for the
 * same ChatItemInfo. Cells pass taps to the ChatRoomActivityListener, which also supplies the room
 * info needed to bind other users' messages. The lists are public and changed from outside, and
 * the adapter makes no notify calls itself.
 */
package com.dramelor.ziktalk2.ui.chat.room

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.github.siyamed.shapeimageview.RoundedImageView
import com.dramelor.ziktalk2.data.ChatImage
import com.dramelor.ziktalk2.data.ChatMessageData
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.ui.call.CallActivity
import com.dramelor.ziktalk2.ui.chat.ChatRoomInfosRequestPack
import com.dramelor.ziktalk2.ui.chat.ChatRoomItemViewDateSeparator
import com.dramelor.ziktalk2.ui.chat.ChatRoomItemViewLastReadMark
import com.dramelor.ziktalk2.ui.chat.ChatRoomItemViewLoading
import com.dramelor.ziktalk2.ui.chat.ChatRoomItemViewMine
import com.dramelor.ziktalk2.ui.chat.ChatRoomItemViewOneTimeSystemPossibleCall
import com.dramelor.ziktalk2.ui.chat.ChatRoomItemViewOther
import com.dramelor.ziktalk2.ui.chat.ChatRoomItemViewTypingOther
import com.dramelor.ziktalk2.ui.common.CommonSpace10dpView
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import com.dramelor.ziktalk2.ui.reusable.ImagePinchActivity

class ChatRoomAdapter(
    private val hostActivity: Activity,
    val listener: ChatRoomActivityListener
) : RecyclerView.Adapter<ChatRoomActivityViewHolder>() {
    // aboveInfos is kept in reverse display order, belowInfos in display order
    val aboveInfos = ArrayList<ChatItemInfo>()
    /**
     * The helpers below look for a ChatItemLoadingInfo only as the last element of either list.
     * They find a ChatItemTypingOtherInfo anywhere in belowInfos.
     */
    val belowInfos = ArrayList<ChatItemInfo>()

    val activity: Activity get() = hostActivity

    /**
     * Scans aboveInfos from index 0, the end next to belowInfos, and returns the first message
     * found. belowInfos is not searched, so the result is null when aboveInfos holds no message.
     */
    fun getOldestMessageData(): ChatMessageData? {
        val oldestMessageItem = aboveInfos.firstOrNull { it is ChatItemMessageInfo }
        if (oldestMessageItem != null) {
            val oldestMessage = oldestMessageItem as ChatItemMessageInfo
            return oldestMessage.chatMessageData
        }
        return null
    }

    /**
     * Mirrors the index: with 4 items, index 0 is position 3 and index 3 is position 0. Any index
     * outside 0..lastIndex gives -1.
     */
    fun aboveIndexToPosition(index: Int): Int {
        val lastIndex = aboveInfos.lastIndex
        if (index >= 0 && index <= lastIndex) {
            return lastIndex - index
        }
        return -1
    }

    /**
     * belowInfos starts right after all of aboveInfos, so with 4 above items index 0 is position
     * 4. The index is not range-checked.
     */
    fun belowIndexToPosition(index: Int): Int = aboveInfos.size + index

    fun getLastMessageData(): ChatMessageData? = getLastMessageItem()?.chatMessageData

    fun getLastMessageId(): Int = getLastMessageData()?.messageId ?: -1

    /**
     * Prefers the last message element of aboveInfos, the topmost one. Only when aboveInfos has
     * none does it take the first message in belowInfos whose messageId is not -1.
     */
    fun getLastMessageItem(): ChatItemMessageInfo? {
        if (isNoItems()) {
            return null
        }
        val lastSendingMessage = aboveInfos.lastOrNull { it is ChatItemMessageInfo } as? ChatItemMessageInfo ?:
            belowInfos.firstOrNull { it is ChatItemMessageInfo && it.chatMessageData.messageId != -1 } as? ChatItemMessageInfo ?:
            null
        return lastSendingMessage
    }

    /**
     * Returns an index only when the loading item is the last element of aboveInfos, which shows
     * at position 0; otherwise -1.
     */
    fun getAboveLoadingIndex(): Int {
        return if (aboveInfos.lastOrNull() is ChatItemLoadingInfo) {
            aboveInfos.lastIndex
        } else {
            -1
        }
    }

    /**
     * Same test for belowInfos, whose last element is the bottom cell.
     */
    fun getBelowLoadingIndex(): Int {
        return if (belowInfos.lastOrNull() is ChatItemLoadingInfo) {
            belowInfos.lastIndex
        } else {
            -1
        }
    }

    fun getTypingOtherIndex(): Int {
        return belowInfos.indexOfFirst { it is ChatItemTypingOtherInfo }
    }

    /**
     * Positions 0..aboveInfos.lastIndex read aboveInfos backwards and later ones read belowInfos
     * forwards. With 3 above items, position 0 is aboveInfos[2], 2 is aboveInfos[0] and 3 is
     * belowInfos[0]. An out-of-range position makes ArrayList.get throw.
     */
    fun getItemInfo(position: Int): ChatItemInfo {
        val belowPivot = aboveInfos.lastIndex
        return if (position > belowPivot) {
            belowInfos.get(position - (belowPivot + 1))
        } else {
            aboveInfos.get(belowPivot - position)
        }
    }

    /**
     * Counts aboveInfos without a trailing loading item. 5 elements ending in a loading item give
     * 4, because the loading index equals the number of elements before it.
     */
    fun getAboveItemCount(): Int {
        val aboveLoadingIndex = getAboveLoadingIndex()
        if (aboveLoadingIndex == -1) {
            return aboveInfos.size
        }
        return aboveLoadingIndex
    }

    /**
     * A typing item wins over a loading item: its index, the number of elements before it, is
     * returned even if a loading item also exists. With neither, the full size is returned.
     */
    fun getBelowItemCount(): Int {
        val typingOtherIndex = getTypingOtherIndex()
        if (typingOtherIndex != -1) {
            return typingOtherIndex
        }
        val belowLoadingIndex = getBelowLoadingIndex()
        if (belowLoadingIndex == -1) {
            return belowInfos.size
        }
        return belowLoadingIndex
    }

    fun getNewestMessageData(): ChatMessageData? = getNewestMessageItem()?.chatMessageData

    fun getNewestMessageId(): Int = getNewestMessageData()?.messageId ?: -1

    /**
     * Walks from position up toward 0 and returns the id of the first message met, the one at
     * position included. It returns -1 if none is found or position is negative. position must be
     * below itemCount, or getItemInfo throws.
     */
    fun getMessageIdBefore(position: Int): Int {
        for (i in position downTo 0) {
            val item = getItemInfo(i) as? ChatItemMessageInfo
            if (item != null) {
                return item.chatMessageData.messageId
            }
        }
        return -1
    }

    /**
     * Prefers the last message in belowInfos whose messageId is not -1, the lowest such cell.
     * Failing that, it takes the first message in aboveInfos, the one closest to belowInfos.
     */
    fun getNewestMessageItem(): ChatItemMessageInfo? {
        if (isNoItems()) {
            return null
        }
        val newestMessage = belowInfos.lastOrNull { it is ChatItemMessageInfo && it.chatMessageData.messageId != -1 } as? ChatItemMessageInfo ?:
            aboveInfos.firstOrNull{ it is ChatItemMessageInfo } as? ChatItemMessageInfo ?:
            null
        return newestMessage
    }

    fun getLastItemPosition(): Int = itemCount - 1

    fun getTypingOtherItem(): ChatItemTypingOtherInfo? = belowInfos.firstOrNull { it is ChatItemTypingOtherInfo } as? ChatItemTypingOtherInfo

    fun isNoItems(): Boolean = aboveInfos.isEmpty() && belowInfos.isEmpty()

    /**
     * Only belowInfos is searched, so an id held only in aboveInfos gives false.
     */
    fun containsMessageId(messageId: Int): Boolean = belowInfos.filterIsInstance<ChatItemMessageInfo>()
        .any { messageId == it.chatMessageData.messageId }

    /**
     * The position check guards only the upper bound. Cells whose info matches no branch here,
     * such as last-read marks and top spaces, get no binding.
     */
    override fun onBindViewHolder(holder: ChatRoomActivityViewHolder, position: Int) {
        if (position < itemCount) {
            val info = getItemInfo(position)
            if (info is ChatItemMessageInfo) {
                val chatMessageData = info.chatMessageData
                // The info's position field holds a ChatRoomChatMessageUIType value.
                // getItemViewType maps that same value to a cell type, which keeps the casts below
                // valid.
                val type = info.position
                if (type == ChatRoomChatMessageUIType.MINE.value) {
                    val itemViewMine = holder.itemView as ChatRoomItemViewMine
                    itemViewMine.bindMessage(chatMessageData, info.file)
                } else if (type == ChatRoomChatMessageUIType.OTHER.value || type == ChatRoomChatMessageUIType.OTHER_PHOTO.value) {
                    // Without room info it returns before binding, so a recycled cell keeps its
                    // previous content.
                    val roomInfo = listener.chatRoomInfo ?: return
                    val itemViewOther = holder.itemView as ChatRoomItemViewOther
                    itemViewOther.bindData(chatMessageData, roomInfo, type == ChatRoomChatMessageUIType.OTHER_PHOTO.value)
                }
            } else if (info is ChatItemDateSeparatorInfo) {
                val dateSeparator = holder.itemView as ChatRoomItemViewDateSeparator
                dateSeparator.setDate(info.date)
            } else if (info is ChatItemTypingOtherInfo) {
                val roomInfo = listener.chatRoomInfo ?: return
                val itemViewTypingOther = holder.itemView as ChatRoomItemViewTypingOther
                itemViewTypingOther.bind(info.text, info.sequence, roomInfo)
                // Each bind also passes the typing cell's uiFakeArea view to
                // listener.onViewClicked.
                listener.onViewClicked(itemViewTypingOther.findViewById<View>(R.id.uiFakeArea))
            } else if (info is ChatItemOneTimeSystemPossibleCallInfo) {
                val itemViewCall = holder.itemView as ChatRoomItemViewOneTimeSystemPossibleCall
                itemViewCall.setMessage(info.title)
            } else if (info is ChatItemLoadingInfo) {
                val loadingView = holder.itemView as ChatRoomItemViewLoading
                loadingView.setLoadingState(info.position, info.loading)
            }
        }
    }

    /**
     * Listeners are attached once per created view and read mChatMessageData when tapped. They
     * therefore act on the message last bound to that recycled cell.
     */
    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): ChatRoomActivityViewHolder {
        val viewHolder: ChatRoomActivityViewHolder
        if (viewType == ChatRoomCellType.MINE.value) {
            val itemViewMine = ChatRoomItemViewMine(this.activity)
            itemViewMine.findViewById<RoundedImageView>(R.id.uiImage_Mine).setOnClickListener {
                val mineMessageData = itemViewMine.mChatMessageData
                // type 3 carries an image
                if (mineMessageData.type.toInt() == 3) {
                    // The message text is parsed as ChatImage JSON, and a null parse result opens
                    // nothing.
                    val itemImage = GlobalHelper.parseJson(mineMessageData.message, ChatImage::class.java)
                    itemImage?.let {
                        val image = it.img!!
                        hostActivity.startActivity(ImagePinchActivity.newIntent(hostActivity, image))
                    }
                }
            }
            itemViewMine.findViewById<LinearLayout>(R.id.uiMessageBox_Mine).setOnClickListener {
                listener.onChatMessageClick(itemViewMine.mChatMessageData, itemViewMine)
            }
            viewHolder = ChatRoomActivityViewHolder(itemViewMine)
        } else if (viewType == ChatRoomCellType.OTHER.value || viewType ==
            ChatRoomCellType.OTHER_PHOTO.value
        ) {
            val itemViewOther = ChatRoomItemViewOther(this.activity)
            itemViewOther.findViewById<RoundedImageView>(R.id.uiImage_Other).setOnClickListener {
                val otherMessageData = itemViewOther.mChatMessageData
                // type 3 carries an image
                if (otherMessageData.type.toInt() == 3) {
                    val itemImage = GlobalHelper.parseJson(otherMessageData.message, ChatImage::class.java)
                    itemImage?.let {
                        val image = it.img!!
                        hostActivity.startActivity(ImagePinchActivity.newIntent(hostActivity, image))
                    }
                }
            }
            itemViewOther.findViewById<LinearLayout>(R.id.uiMessageBox_Other)
                .setOnClickListener { listener.onChatMessageClick(itemViewOther.mChatMessageData, itemViewOther) }
            // The correction icon sends the text that ChatUtils.extractContent takes from the
            // bound message to listener.showMessage.
            itemViewOther.findViewById<ImageView>(R.id.uiCorrection).setOnClickListener {
                val chatMessageData = itemViewOther.mChatMessageData
                val showContent: String = ChatUtils.extractContent(chatMessageData)
                listener.showMessage(showContent)
            }
            itemViewOther.findViewById<CommonProfileImageView>(R.id.uiProfileImage).setOnClickListener {
                val activityTracker = G.activityTracker
                // With no tracked current activity, or when it is a CallActivity, the tap does
                // nothing.
                activityTracker.currentActivity?.let {
                    if (it !is CallActivity) {
                        PersonProfileActivity.start(activity, itemViewOther.mChatMessageData.userId)
                    }
                }
            }
            viewHolder = ChatRoomActivityViewHolder(itemViewOther)
        } else if (viewType == ChatRoomCellType.DATE_SEPARATOR.value) {
            val dateSeparator = ChatRoomItemViewDateSeparator(this.activity)
            viewHolder = ChatRoomActivityViewHolder(dateSeparator)
        } else if (viewType == ChatRoomCellType.TYPING_OTHER.value) {
            // A new typing view is handed to the listener. The holder then wraps whatever
            // getTypingOtherView returns, so the listener decides which instance appears in the
            // list.
            listener.onTypingOtherBound(ChatRoomItemViewTypingOther(this.activity))
            viewHolder = ChatRoomActivityViewHolder(listener.getTypingOtherView()!!)
        } else if (viewType == ChatRoomCellType.LAST_READ_MARK.value) {
            viewHolder = ChatRoomActivityViewHolder(ChatRoomItemViewLastReadMark(this.activity))
        } else if (viewType == ChatRoomCellType.ONE_TIME_SYSTEM_POSSIBLE_CALL.value) {
            viewHolder = ChatRoomActivityViewHolder(ChatRoomItemViewOneTimeSystemPossibleCall(this.activity))
        } else if (viewType == ChatRoomCellType.LOADING.value) {
            val loadingView = ChatRoomItemViewLoading(this.activity)
            // Retry taps read the direction stored in the loading view. Nothing is requested when
            // that side's request pack is finished or ChatRoomInfosRequestPack.enabled is true,
            // and a direction other than ABOVE or BELOW is ignored.
            loadingView.findViewById<LinearLayout>(R.id.uiRetryLoadingTouch).setOnClickListener { _ ->
                val direction = loadingView.mDirection
                if (direction == ChatRoomLoadingDirectionType.ABOVE.value) {
                    if (listener.getAboveRequestPack().finished || ChatRoomInfosRequestPack.enabled) {
                    } else {
                        listener.loadAboveInfos(ChatRoomRequestAboveModeType.SCROLL.value)
                    }
                    return@setOnClickListener
                }
                if (direction == ChatRoomLoadingDirectionType.BELOW.value) {
                    if (listener.getBelowRequestPack().finished || ChatRoomInfosRequestPack.enabled) {
                    } else {
                        listener.requestBelowInfos(ChatRoomRequestBelowModeType.SCROLL.value, null)
                    }
                }
            }
            viewHolder = ChatRoomActivityViewHolder(loadingView)
        } else if (viewType == ChatRoomCellType.TOP_SPACE.value) {
            val topSpaceView = CommonSpace10dpView(this.activity)
            viewHolder = ChatRoomActivityViewHolder(topSpaceView)
        } else {
            // Any view type not listed above ends here, including the -1 from getItemViewType.
            throw AssertionError("Wrong Condition!")
        }
        // Tapping a cell's root view hides the soft keyboard. Children with their own click
        // listeners, such as the message boxes, take their taps instead.
        viewHolder.itemView.setOnClickListener {
            val systemService = this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)
            (systemService as InputMethodManager).hideSoftInputFromWindow(listener.getWindowToken(), 0)
        }
        return viewHolder
    }

    override fun getItemCount(): Int = aboveInfos.size + belowInfos.size

    /**
     * Returns -1 directly, skipping the mapping, for an unknown message position or info class.
     */
    override fun getItemViewType(position: Int): Int {
        val info = getItemInfo(position)
        val type: ChatRoomCellType
        type = (
                if (info is ChatItemMessageInfo) {
                    if (info.position == ChatRoomChatMessageUIType.MINE.value) {
                        ChatRoomCellType.MINE
                    } else if (info.position == ChatRoomChatMessageUIType.OTHER.value) {
                        ChatRoomCellType.OTHER
                    } else if (info.position == ChatRoomChatMessageUIType.OTHER_PHOTO.value) {
                        ChatRoomCellType.OTHER_PHOTO
                    } else {
                        return -1
                    }
                } else if (info is ChatItemDateSeparatorInfo) {
                    ChatRoomCellType.DATE_SEPARATOR
                } else if (info is ChatItemTypingOtherInfo) {
                    ChatRoomCellType.TYPING_OTHER
                } else if (info is ChatItemLastReadMarkInfo) {
                    ChatRoomCellType.LAST_READ_MARK
                } else if (info is ChatItemOneTimeSystemPossibleCallInfo) {
                    ChatRoomCellType.ONE_TIME_SYSTEM_POSSIBLE_CALL
                } else if (info is ChatItemLoadingInfo) {
                    ChatRoomCellType.LOADING
                } else if (info is ChatItemTopSpaceInfo) {
                    ChatRoomCellType.TOP_SPACE
                } else {
                    return -1
                }
                )
        return type.value
    }

    /**
     * Only empties the lists. The caller must notify the adapter afterwards for the RecyclerView
     * to update.
     */
    fun clearItems() {
        aboveInfos.clear()
        belowInfos.clear()
    }
}
