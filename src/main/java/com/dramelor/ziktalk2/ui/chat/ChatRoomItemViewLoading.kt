/*
 * Loading row shown above or below the chat messages. After inflation, setLoadingState records the
 * direction and shows or hides the bottom spacers for that direction. It then switches between the
 * spinner holder and the retry holder depending on showRetry.
 */
package com.dramelor.ziktalk2.ui.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.chat.room.ChatRoomLoadingDirectionType

class ChatRoomItemViewLoading(context: Context) : LinearLayout(context) {
    /**
     * Stays -1 until setLoadingState runs, then holds the raw direction value that was passed in.
     */
    var mDirection = -1

    init {
        init(null, 0)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.chat_room_item_view_loading, this)
    }

    fun setLoadingState(direction: Int, showRetry: Boolean) {
        this.mDirection = direction

        // Only the ABOVE and BELOW values change the spacers. Any other value, -1 for example,
        // leaves them as they were on the previous call.
        if (direction == ChatRoomLoadingDirectionType.ABOVE.value) {
            findViewById<View>(R.id.uiLoadingIndicatorSpaceBottom).visibility =
                VISIBLE
            findViewById<View>(R.id.uiRetryLoadingSpaceBottom).visibility =
                VISIBLE
        } else if (direction == ChatRoomLoadingDirectionType.BELOW.value) {
            // GONE takes the spacers out of the layout, so a row placed below the messages adds no
            // bottom space.
            findViewById<View>(R.id.uiLoadingIndicatorSpaceBottom).visibility =
                GONE
            findViewById<View>(R.id.uiRetryLoadingSpaceBottom).visibility =
                GONE
        }

        // INVISIBLE keeps the hidden holder's space in the layout, so the row keeps its height
        // when it switches between the spinner and retry.
        if (!showRetry) {
            findViewById<LinearLayout>(R.id.uiHolderLoadingIndicator).visibility =
                VISIBLE
            findViewById<LinearLayout>(R.id.uiHolderRetryLoading).visibility =
                INVISIBLE
        } else {
            findViewById<LinearLayout>(R.id.uiHolderLoadingIndicator).visibility =
                INVISIBLE
            findViewById<LinearLayout>(R.id.uiHolderRetryLoading).visibility =
                VISIBLE
        }
    }
}
