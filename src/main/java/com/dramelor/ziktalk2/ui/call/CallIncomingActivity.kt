/*
 * Reads the CallPushData from the intent, shows the caller, starts a looping ringtone and begins
 * polling the session once a second. Accepting opens CallActivity with CallArgs built from the
 * push. Denying, or pressing back, tells the server and closes the screen. The poll closes the
 * screen once the session flags show that the caller dropped or the session stopped. onDestroy
 * stops both the poll and the ringtone, and every finish ends there.
 */
package com.dramelor.ziktalk2.ui.call

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.CallArgs
import com.dramelor.ziktalk2.data.CallPushData
import com.dramelor.ziktalk2.data.DenyCallPacket
import com.dramelor.ziktalk2.data.ProfileINFTPData
import com.dramelor.ziktalk2.data.SessionPacket
import com.dramelor.ziktalk2.domain.call.data.SFH1_USER1_DROPPED
import com.dramelor.ziktalk2.domain.call.data.SFH_SESSION_STOPPED
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import org.parceler.Parcels

/**
 * The call push's screen: the caller's photo and name, ringing, accept or deny. It closes by
 * itself when the caller hangs up first.
 */
class CallIncomingActivity : AppCompatActivity() {
    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that is not an activity.
         */
        fun createIntent(context: Context, data: CallPushData): Intent =
            Intent(context, CallIncomingActivity::class.java).putExtra("callPushData", Parcels.wrap(data))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    private lateinit var data: CallPushData
    private lateinit var packet: SessionPacket
    private var ringtonePlayer: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms whatever the result, so only onDestroy ends it; packet must be
     * set before the first post.
     */
    private val poll = object : Runnable {
        override fun run() {
            // Either flag on its own ends the screen. finish is moved to the UI thread, since the
            // result arrives on the listener's thread.
            NexusAddress.fetchTimestamp(packet, OnResultListener { result ->
                if (Utils.hasFlags(result.value, SFH1_USER1_DROPPED) || Utils.hasFlags(result.value, SFH_SESSION_STOPPED)) {
                    runOnUiThread { finish() }
                }
            }, null)
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_incoming)
        // Lets the screen appear over the lock screen and turns the display on.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        data = Parcels.unwrap(intent.getParcelableExtra("callPushData"))
        // Throws when the push has no session id. Every server call below reuses this packet.
        packet = SessionPacket(G.ticket, data.sessionId!!)
        // A push without a caller throws here.
        val caller = data.caller!!
        Glide.with(this).load(caller.p).apply(RequestOptions().placeholder(R.drawable.nobody_64dp))
            .into(findViewById<ImageView>(R.id.uiCallerPhoto))
        findViewById<TextView>(R.id.uiCallerName).text = caller.n
        // A null isAudioCall counts as a video call.
        findViewById<TextView>(R.id.uiCallType).setText(if (data.isAudioCall == true) R.string.audio_call else R.string.video_call)
        findViewById<Button>(R.id.uiAccept).setOnClickListener { accept() }
        findViewById<Button>(R.id.uiDeny).setOnClickListener { deny() }

        // Tells the server the push arrived, so the caller sees that this side is ringing.
        NexusAddress.checkSession(packet, null, null)
        // The raw resource is opened through its file descriptor, using its offset and length
        // within the APK. Looping keeps it ringing until onDestroy releases it.
        ringtonePlayer = MediaPlayer().apply {
            val fd = resources.openRawResourceFd(R.raw.ringtone_bensound_buddy)
            setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            isLooping = true
            prepare()
            start()
        }
        // The first poll runs on the next turn of the main loop, not after a second.
        handler.post(poll)
    }

    private fun accept() {
        // The server is updated before the call screen opens. callMin is multiplied by 60, so 3
        // becomes 180, and a null isAudioCall again means video.
        NexusAddress.updateSession(packet, null, null)
        CallActivity.show(applicationContext, true, CallArgs(ProfileINFTPData.of(data.caller), data.tokKey.toString(),
            data.sessionId, data.tokSessionId, data.token, false, data.callMin * 60, data.isAudioCall == true,
            data.chat?.roomId, data.lessonId, data.lessonSessionId, data.lessonEntry, data.learnLang), true)
        finish()
    }

    private fun deny() {
        // Both listeners are null, so the screen closes without waiting to learn whether the
        // denial reached the server.
        NexusAddress.denyCall(DenyCallPacket(G.userId, G.ticket, data.sessionId!!, false), null, null)
        finish()
    }

    /**
     * Back does not just close the screen; it denies the call, like the Deny button.
     */
    override fun onBackPressed() {
        deny()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the poll stops further server checks; releasing the player stops the ringtone
        // and frees it.
        handler.removeCallbacks(poll)
        ringtonePlayer?.release()
        ringtonePlayer = null
    }
}
