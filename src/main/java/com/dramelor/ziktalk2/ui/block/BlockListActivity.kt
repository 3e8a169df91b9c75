/*
 * Shows the user's blocked profiles, loaded from the first page of a getBlocks request. The
 * activity owns the adapter and chooses between three views: the list, an empty message or a guest
 * message. The adapter calls back into updateEmptyState after every unblock attempt. The activity
 * also calls it after the load, so the visible view always follows the adapter's current contents.
 */
package com.dramelor.ziktalk2.ui.block

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.GetBlocksPacket
import com.dramelor.ziktalk2.data.response.GetBlocksResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.utils.UIUtils
import kotlinx.android.synthetic.main.activity_block_list.*

class BlockListActivity : AppCompatActivity() {

    // This is assigned in onCreate before any request is sent, so the response callback and the
    // adapter's handler always find it set.
    private lateinit var mAdapter: BlockListAdapter

    // Both message containers get a fresh random balloon and the same text. A guest sees only the
    // guest container, whatever the adapter holds. For other users, an empty adapter shows the
    // empty container and a non-empty one shows the list.
    private fun updateEmptyState() {
        uiBalloonGuestIcon.setImageResource(UIUtils.getRandomBalloonDrawable())
        uiBalloonGuestGuideText.setText(R.string.block_list_empty)

        uiBalloonNormalIcon.setImageResource(UIUtils.getRandomBalloonDrawable())
        uiBalloonNormalGuideText.setText(R.string.block_list_empty)

        if (G.isGuest()) {
            uiList.visibility = View.INVISIBLE
            uiContainerEmpty.visibility = View.INVISIBLE
            uiContainerGuest.visibility = View.VISIBLE
        }
        else {
            if (mAdapter.isEmpty()) {
                uiList.visibility = View.INVISIBLE
                uiContainerEmpty.visibility = View.VISIBLE
            }
            else {
                uiList.visibility = View.VISIBLE
                uiContainerEmpty.visibility = View.INVISIBLE
            }
            uiContainerGuest.visibility = View.INVISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_block_list)

        // The handler lets the adapter refresh this screen's empty state after it removes a row.
        mAdapter = BlockListAdapter(activity = this, onDisplayHandler = { updateEmptyState() })
        uiList.adapter = mAdapter
        uiList.layoutManager = LinearLayoutManager(this)

        val packet = GetBlocksPacket()
        packet.id = G.userId
        packet.ticket = G.ticket
        // start 0 requests the first page; no further pages are requested.
        packet.start = 0
        NexusAddress.getBlocks(packet, object : OnResultListener<GetBlocksResponse> {
            override fun onResult(response: GetBlocksResponse) {
                if (response.error != 0)
                    G.showError(this@BlockListActivity, "getBlocks error: " + response.error)
                else
                    mAdapter.replaceItems(response.profiles)
                // This runs after an error too, so an empty adapter still shows the empty message.
                updateEmptyState()
            }
        }, null)
    }

    // Every menu item is reported as handled; only the home item acts, going back.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BlockListActivity::class.java))
        }
    }
}
