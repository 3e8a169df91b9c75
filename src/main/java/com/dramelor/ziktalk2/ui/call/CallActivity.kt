/*
 * Runs one side of a call between two users: it joins an OpenTok session, shows both video
 * streams, routes the audio, and moves the video views between a normal layout and a lesson web
 * view. The static show method requests the wallet balance, then starts the activity with the call
 * arguments serialized as JSON, and onCreate parses them back. When the activity is active and the
 * camera and microphone permissions are present, initialize sets up the UI, connects the session
 * and starts a background poll of the server's session status flags. Each poll result goes to
 * onSessionAction, which compares the new flags with the previous ones and posts status messages,
 * starts the call timer or drops the call. dropCall and onDestroy both lead to handleDisconnect,
 * and its disconnected and waiting flags stop the poll and keep the server drop, the call
 * transaction and the rating screen to one each.
 */
package com.dramelor.ziktalk2.ui.call

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.CallArgs
import com.dramelor.ziktalk2.data.CallStartLessonSignalData
import com.dramelor.ziktalk2.data.CallTransactionRequest
import com.dramelor.ziktalk2.data.CalliOSAVTurnSignalData
import com.dramelor.ziktalk2.data.DropCallPacket
import com.dramelor.ziktalk2.data.ExtendedChatMessageData
import com.dramelor.ziktalk2.data.IdCustomPacket
import com.dramelor.ziktalk2.data.SessionPacket
import com.dramelor.ziktalk2.data.SessionSetPacket
import com.dramelor.ziktalk2.data.StartLessonPacket
import com.dramelor.ziktalk2.data.TypingPushData
import com.dramelor.ziktalk2.data.response.LongResponse
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.data.response.StartLessonResponse
import com.dramelor.ziktalk2.databinding.ActivityCallBinding
import com.dramelor.ziktalk2.domain.call.data.CallData
import com.dramelor.ziktalk2.domain.call.data.SessionStatusExceptionType
import com.dramelor.ziktalk2.domain.call.data.SessionStatusType
import com.dramelor.ziktalk2.domain.call.service.CallBluetoothProfileServiceListener
import com.dramelor.ziktalk2.domain.call.service.CallBroadcastReceiver
import com.dramelor.ziktalk2.domain.call.session.CallSessionListener
import com.dramelor.ziktalk2.domain.call.session.CallSessionSignalListener
import com.dramelor.ziktalk2.global.GlobalCall
import com.dramelor.ziktalk2.global.GlobalWallet
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.RateActivity
import com.dramelor.ziktalk2.ui.activity.BaseActivity
import com.dramelor.ziktalk2.ui.call.animator.CallRecentTypingFadeOutValueAnimator
import com.dramelor.ziktalk2.ui.call.view.CallActivityLessonView
import com.dramelor.ziktalk2.ui.chat.room.ChatRoomRequestBelowModeType
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.BlockReportDialog
import com.dramelor.ziktalk2.ui.dialog.TwoButtonActivity
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.enums.DropReason
import com.dramelor.ziktalk2.ui.fragment.ActivityFragment
import com.google.gson.Gson
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import java.util.Date

class CallActivity : BaseActivity() {
 companion object {
  /**
   * The activity only starts once the balance request reports back; if that callback never fires,
   * no activity opens. newTask is needed when context is not an Activity.
   */
  fun show(context: Context, active: Boolean, arguments: CallArgs, newTask: Boolean = false) {
   val balance = GlobalWallet.getInstance().zikBalance
   balance.requestBalance(callback = {
    val intent = Intent(context, CallActivity::class.java)
    intent.putExtra("isActive", active)
    intent.putExtra("callArguments", Gson().toJson(arguments))
    if (newTask) {
     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
   })
  }
 }
 
 /**
  * Created in onCreate, so every method that reads vm.data depends on onCreate having run first.
  */
 private lateinit var vm: CallViewModel
 /**
  * Taken from the isActive extra. When false, the receiver, the session, the poll and most UI
  * update methods are skipped, and those methods return early.
  */
 private var active = false
 /**
  * Starts true so that onSessionAction ignores results until the poll thread clears it;
  * handleDisconnect sets it back to true to end the poll.
  */
 private var waiting = true
 /**
  * Once true it stays true; showCloseConfirm then finishes without asking, and updateAudioOutput
  * does nothing.
  */
 private var disconnected = false
 // last session status flags received from the server
 private var callStartTime = 0L
 /**
  * A proximity wake lock, held only while audio goes to the earpiece without a wired headset.
  */
 private var wakeLock: PowerManager.WakeLock? = null
 /**
  * Created only on the caller side in initialize, and released by releaseMediaPlayer when the call
  * disconnects.
  */
 private var ringtonePlayer: MediaPlayer? = null
 /**
  * Despite its name, this only records that stopTimer has already run.
  */
 private var timerStarted = false
 lateinit var binding: ActivityCallBinding
 /**
  * Main-thread handler from the most recent startRecentTypingTimer call; it is used to cancel the
  * pending hide.
  */
 private var handler: Handler? = null
 /**
  * Set in the delayed branch of updatePublisherView, so the 1000 ms delay only applies until the
  * own video has been shown once outside lesson mode.
  */
 private var publisherShown = false
 private lateinit var mValueAnimatorRecentTypingFadeOut: CallRecentTypingFadeOutValueAnimator
 private lateinit var mBroadcastReceiver: BroadcastReceiver
 private lateinit var profileListener: BluetoothProfile.ServiceListener
 private var sessionListener: CallSessionListener? = null
 /**
  * Fades the typing indicator out, starting from its current alpha (1.0 outside a lesson, 0.4
  * inside) and ending at 0. startRecentTypingTimer posts it after 5000 ms.
  */
 private val recentTypingHideRunnable = object: Runnable {
  override fun run() {
   if (Utils.isDestroyedOrDetached(this@CallActivity)) {
    return
   }
   // Rewinds to the start so that a fade interrupted earlier by cancel or end replays from the
   // beginning.
   mValueAnimatorRecentTypingFadeOut.currentPlayTime = 0
   mValueAnimatorRecentTypingFadeOut.setFloatValues(mValueAnimatorRecentTypingFadeOut.alpha, 0.0f)
   mValueAnimatorRecentTypingFadeOut.start()
  }
 }
 /**
  * Wires the three lesson menu actions: open the lesson picker, reload the current lesson page,
  * and quit the lesson after confirmation.
  */
 private fun initCallMenuLessonButtons() {
  binding.lessonButtonsView.setOnButtonListener({
      binding.lessonButtonsView.visibility = View.GONE
      binding.lessonSelectionView.visibility = View.VISIBLE
     },
   { binding.lessonButtonsView.visibility = View.GONE
    vm.data.active = false
    binding.lessonView.loadLessonUrl(vm.data.sessionId)
   },
   {
    binding.lessonButtonsView.visibility = View.GONE
    TwoButtonDialog.showMessageResDialog(this, R.string.call_quit_lesson_confirm_message) {
     // The dialog may be answered after the lesson or the connection has already ended; in that
     // case no LESSON_END signal is sent.
     if (!vm.data.conversationActive || vm.data.connection == null) {
      return@showMessageResDialog
     }
     endLesson(true)
    }
   })
 }
 /**
  * Called only from the active path, either straight from onCreate or after the permissions are
  * granted. It needs callArgs.other to be non-null.
  */
 private fun initialize() {
  ZLog.d("CallActivity", "initialize")
  val nickname = vm.data.callArgs.other!!.n
  val otherPhotoUrl = vm.data.callArgs.other!!.p
  val manager: RequestManager = Glide.with(this)
  manager.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
  val builder: RequestBuilder<Drawable> = manager.load(otherPhotoUrl)
  builder.into(binding.avatarImage)
  binding.nameText.text = nickname
  // A caller sees the call type; a callee sees "connecting" until updateCallingUi changes the
  // overlay.
  binding.captionText.setText(when (vm.data.callArgs.isCaller) {
   true -> if (vm.data.callArgs.isAudioCall) {
    R.string.audio_call
   } else {
    R.string.video_call
   }
   else -> R.string.connecting
  })
  binding.lessonView.setProfileInfo(
   vm.data.userProfile?.profileImg,
   vm.data.userProfile?.name,
   otherPhotoUrl,
   nickname)
  binding.recentTalkView.loadProfileImage(otherPhotoUrl)
  binding.increaseTimeView.visibility = View.GONE
  binding.menuView.videoCheck = false
  binding.menuView.setAudioCheck(false)
  binding.menuView.videoView = binding.menuVideoView
  binding.menuView.audioView = binding.menuAudioView
  binding.menuView.audioView?.earpieceCheck = false
  binding.menuView.audioView?.deviceSpeakerCheck = false
  binding.menuView.audioView?.bluetoothCheck = false
  // An audio call starts on the earpiece. A video call starts on the speaker unless a wired
  // headset is plugged in, in which case it uses the earpiece path.
  val audioOnly = vm.data.callArgs.isAudioCall
  when (audioOnly) {
   true -> updateAudioOutput(false, false)
   else -> updateAudioOutput(!vm.data.audioManager.isWiredHeadsetOn, false)
  }
  mValueAnimatorRecentTypingFadeOut = CallRecentTypingFadeOutValueAnimator(this)
  initializeLesson()
  updateCallingUi(false)
  setUiEnabled(false)
  binding.systemMessageView.setUpViews()
  binding.recentTalkView.cancelPendingHide()
  resetRecentTyping()

  // Must run before the poll thread starts, because it creates vm.data.sessionPacket, which every
  // fetchTimestamp call sends.
  initializeSession()

  // Poll the call session status until polling is stopped
  val pollingThread = Runnable {
   // The loop bodies run on this background thread, and Thread.sleep blocks only this thread. The
   // final check and the drop are posted to the UI thread.
   ZLog.d("CallActivity", "Thread Task")
   // callStartTime is reset so the first poll's flags all count as changes. waiting is cleared
   // here; handleDisconnect setting it back to true ends either loop.
   callStartTime = 0
   // Example: if waiting stays false, the first loop sends 30 requests over about 30 s. The second
   // loop keeps going only while the latest flags contain 2L or 4L.
   var retry = 0
   waiting = false
   // About 30 polls one second apart, then, once the other side has responded, one every 3000 ms
   // until waiting becomes true.
   while (retry < 30 && !waiting) {
    // The request is asynchronous, so callStartTime may lag behind the poll by a round trip; each
    // loop test reads whatever value has arrived so far.
    NexusAddress.fetchTimestamp(vm.data.sessionPacket,
     object : OnResultListener<LongResponse> {
      override fun onResult(result: LongResponse) {
       onSessionAction(result)
      }
     }, null)
    Thread.sleep(1000)
    retry++
   }
   // This test is read again on every pass, so the loop ends as soon as a poll result clears both
   // flags, or once handleDisconnect sets waiting.
   while (!waiting && (Utils.hasFlags(callStartTime, 2L) || Utils.hasFlags(callStartTime, 4L))) {
    NexusAddress.fetchTimestamp(vm.data.sessionPacket,
     object : OnResultListener<LongResponse> {
      override fun onResult(result: LongResponse) {
       onSessionAction(result)
      }
     }, null)
    Thread.sleep(3000)
   }
   // Reached after either loop ends. A drop is needed only when the call was not already
   // disconnected and the last flags contain neither 2L nor 4L.
   runOnUiThread {
    if (isDestroyed) {
     return@runOnUiThread
    }
    if (!waiting) {
     // This also covers the case where the flags were present and later cleared, not only the case
     // where the other side never answered.
     if (!Utils.hasFlags(callStartTime, 2L) && !Utils.hasFlags(callStartTime, 4L)) {
      binding.systemMessageView.addMessage(getString(R.string.session_other_not_responsive)
       .replace("{s}", nickname!!))
      dropCall(DropReason.OtherNotResponsive)
     }
    }
   }
  }
  // The thread is not kept or interrupted; it stops only through the waiting flag.
  val pollingThreadObj = Thread(pollingThread)
  pollingThreadObj.start()

  // Calling Ring Sound
  if (vm.data.callArgs.isCaller) {
   // The ringtone plays on the caller side only, loops until releaseMediaPlayer runs, and is
   // prepared synchronously from a raw resource.
   ringtonePlayer = MediaPlayer()
   val assetFileDescriptor = resources.openRawResourceFd(R.raw.ringtone_bensound_buddy)
   ringtonePlayer!!.setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset, assetFileDescriptor.length)
   // For audio calls the ringback goes to the voice-call stream, so it follows the same routing as
   // the call audio.
   if (vm.data.callArgs.isAudioCall) {
    ringtonePlayer!!.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
   }
   ringtonePlayer!!.isLooping = true
   ringtonePlayer!!.prepare()
   ringtonePlayer!!.start()
   // The avatar's position is known only after layout, so the ripple is centered in the first
   // global layout pass, and the listener removes itself so it runs once.
   binding.rootLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
     Utils.removeGlobalLayoutListener(binding.rootLayout, this)
     // center the ripple on the other user's photo
     binding.rippleBackground.setCenter(
      (binding.avatarImage.x + (binding.avatarImage.width / 2)).toInt(),
      (binding.avatarImage.y + (binding.avatarImage.height / 2)).toInt())

     binding.rippleBackground.start()
    }
   })
  } else {
   // A callee has no ringing animation, so the ripple view is taken out of the layout.
   binding.rootLayout.removeView(binding.rippleBackground)
  }
  // Made visible last, after the session and the lesson view are set up. onCreate hid it at start.
  binding.contentLayout.visibility = View.VISIBLE
 }
 /**
  * Sets up the lesson web view and opens a lesson at once if the call arguments already carry one.
  */
 @SuppressLint("SetJavaScriptEnabled")
 private fun initializeLesson() {
  // The first callback records the web view's ready state in vm.data.active, which is separate
  // from the activity's active field.
  binding.lessonView.setupWebView(vm.data.active,
   {
    vm.data.active = it
   },
   {
    // On a page change, the new page goes to the peer, is stored as the current lesson URL and is
    // saved on the server as "page_sync". Once the server accepts it, a second LESSON_PAGE_CHANGE
    // signal with no data follows.
    vm.data.session?.sendSignal(CallSignalType.LESSON_PAGE_CHANGE.value, it, vm.data.connection)
    vm.data.sessionId = it
    NexusAddress.setSession(SessionSetPacket(G.userId, G.ticket, vm.data.callArgs.sessionId, "page_sync", it),
     object : OnResultListener<ResponseBase> {
      override fun onResult(result: ResponseBase) {
       if (result.error == 0) {
          vm.data.session?.sendSignal(CallSignalType.LESSON_PAGE_CHANGE.value, null, vm.data.connection)
       }
      }
     }, null)
   })
  val callStartPacketId = vm.data.callArgs.lessonId
  val callStartPacketEntry = vm.data.callArgs.lessonEntry
  // Both the id and the entry must be non-empty. The lesson opens with send=false because both
  // sides already have it from the call arguments; otherwise endLesson(false) sets up the normal
  // layout without signaling.
  if (!callStartPacketId.isNullOrEmpty() && !callStartPacketEntry.isNullOrEmpty()) {
   showLesson(callStartPacketId, callStartPacketEntry, false)
  } else {
   endLesson(false)
  }
 }
 /**
  * Builds the polling packet, then builds and connects the OpenTok session with the API key,
  * session id and token from the call arguments.
  */
 private fun initializeSession() {
  ZLog.d("CallActivity", "initializeSession")
  vm.data.sessionPacket = SessionPacket(G.ticket, vm.data.callArgs.sessionId!!)
  // The session is built before the listeners are attached, and connect comes last, so no session
  // event arrives before a listener is in place.
  vm.data.session = Session.Builder(this, vm.data.callArgs.apiKey, vm.data.callArgs.tokSessionId).build()
  vm.data.session?.apply {
   this@CallActivity.sessionListener = CallSessionListener(this@CallActivity, vm)
   setSessionListener(this@CallActivity.sessionListener)
   // Each audio or video change of a stream posts a system message. Changes on the other user's
   // stream update what is subscribed; changes on any other stream are treated as the user's own
   // and sent to the peer as a JSON signal.
   setStreamPropertiesListener(object : Session.StreamPropertiesListener {
    override fun onStreamHasAudioChanged(session: Session, stream: Stream, audioActive: Boolean) {
     val textId = when (audioActive) {
      true -> R.string.session_other_audio_on
      else -> R.string.session_other_audio_off
     }
     // Identity comparison with the current subscriber's stream decides whose stream changed. If
     // there is no subscriber yet, the event falls into the own-stream branch.
     if (vm.data.subscriber?.subscriber?.stream === stream) {
      updateSubscribeAudio(audioActive)
      val m = getString(textId).replace("{s}", vm.data.callArgs.other!!.n!!)
      val p = vm.data.callArgs.other!!.p
      val t = vm.data.callArgs.other!!.t
      binding.systemMessageView.addMessage(m, p, t)
     } else {
      // own stream
      val m = getString(textId).replace("{s}", vm.data.userProfile?.name ?: "")
      val packet = vm.data.userProfile?.profileImg
      val t = vm.data.userProfile?.type
      binding.systemMessageView.addMessage(m, packet, t)
      // Signal
      val signalData = CalliOSAVTurnSignalData()
      // The signal carries the user's name and the new on/off state, serialized with G.gson.
      signalData.name = vm.data.userProfile?.name
      signalData.state = audioActive
      vm.data.session?.sendSignal(CallSignalType.AUDIO.value,
       G.gson.toJson(signalData),
       vm.data.connection)
     }
    }
    override fun onStreamHasVideoChanged(session: Session, stream: Stream, videoActive: Boolean) {
     val textId = when (videoActive) {
      true -> R.string.session_other_video_on
      else -> R.string.session_other_video_off
     }
     if (vm.data.subscriber?.subscriber?.stream === stream) {
      updateSubscribeVideo(videoActive)
      val m = getString(textId).replace("{s}", vm.data.callArgs.other!!.n!!)
      val p = vm.data.callArgs.other!!.p
      val t = vm.data.callArgs.other!!.t
      binding.systemMessageView.addMessage(m, p, t)
     } else {
      // own stream
      val m = getString(textId).replace("{s}", vm.data.userProfile?.name ?: "")
      val packet = vm.data.userProfile?.profileImg
      val t = vm.data.userProfile?.type
      binding.systemMessageView.addMessage(m, packet, t)
      // Signal
      val signalData = CalliOSAVTurnSignalData()
      signalData.name = vm.data.userProfile?.name
      signalData.state = videoActive
      vm.data.session?.sendSignal(CallSignalType.VIDEO.value,
       G.gson.toJson(signalData),
       vm.data.connection)
     }
    }
    // Dimension and video-type changes are deliberately ignored.
    override fun onStreamVideoDimensionsChanged(session: Session, stream: Stream, width: Int, height: Int) {}
    override fun onStreamVideoTypeChanged(session: Session, stream: Stream, videoType: Stream.StreamVideoType) {}
   })
   // Signals from the peer are handled by CallSessionSignalListener, which gets this activity and
   // the view model.
   setSignalListener(CallSessionSignalListener(this@CallActivity, vm))
   connect(vm.data.callArgs.token)
   binding.systemMessageView.showMessageResource(R.string.session_connecting)
  }
 }
 /**
  * The first button toggles the lesson menu while a lesson is running, or the lesson picker when
  * none is. The second opens the in-call chat, but only for an active call.
  */
 private fun initBottomButtons() {
  binding.bottomButtonsView.setOnButtonListener({
                                          binding.menuView.videoMenuOpen = false
                                          binding.menuView.audioMenuOpen = false
                                          // conversationActive is true only between showLesson and
                                          // endLesson, so it stands for lesson mode here.
                                          if (vm.data.conversationActive) {
                                           binding.lessonButtonsView.visibility =
                                            if (binding.lessonButtonsView.visibility == View.VISIBLE) {
                                             View.GONE
                                            } else {
                                             View.VISIBLE
                                            }
                                          } else {
                                           binding.lessonSelectionView.visibility =
                                            if (binding.lessonSelectionView.visibility == View.VISIBLE) {
                                             View.GONE
                                            } else {
                                             View.VISIBLE
                                            }
                                          }
                                         },
   {
    if (!active) {
     return@setOnButtonListener
    }
    binding.menuView.videoMenuOpen = false
    binding.menuView.audioMenuOpen = false
    binding.lessonButtonsView.visibility = View.GONE
    binding.chatView.setDisplayChatRoom(true)
   })
 }
 /**
  * Handles the Bluetooth menu item by turning the adapter on, toggling SCO audio, or opening
  * Bluetooth settings.
  */
 private fun handleBluetoothMenu() {
  if (active) {
   // Returns before the menu is closed when the device has no adapter.
   val bluetoothAdapter = vm.data.bluetoothAdapter ?: return
   // Request code 2 is matched in onActivityResult, which opens the headset profile proxy once the
   // user has enabled Bluetooth.
   if (!bluetoothAdapter.isEnabled) {
    startActivityForResult(
     Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
     2)
   } else {
    // With a connected headset profile, the item toggles SCO audio. Without one, it sends the user
    // to the system Bluetooth settings to pair a headset.
    if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) ==
     BluetoothProfile.STATE_CONNECTED) {
     if (vm.data.audioManager.isBluetoothScoOn) {
      vm.data.audioManager.stopBluetoothSco()
     } else {
      vm.data.audioManager.startBluetoothSco()
     }
    } else {
     val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
     startActivity(intent)
    }
   }
  }
  binding.menuView.audioMenuOpen = false
 }
 /**
  * On an audio call, asks whether to request the peer to switch to video. On a video call, toggles
  * the own published video.
  */
 private fun onButtonVideoEnabled() {
  if (active) {
   if (vm.data.callArgs.isAudioCall) {
    val other = vm.data.callArgs.other
    // The caller checks the other user's type and the callee checks its own; type 5 on the side
    // that is checked blocks the switch with a toast.
    if (vm.data.callArgs.isCaller) {
     if (G.isUserType(other!!.t, 5)) {
      Toast.makeText(this, R.string.alert_impossible_video_call, Toast.LENGTH_SHORT).show()
      return
     }
    } else {
     if (G.isUserType(G.userProfile?.type, 5)) {
      Toast.makeText(this, R.string.alert_impossible_video_call, Toast.LENGTH_SHORT).show()
      return
     }
    }
    // Kept in vm.data.exitDialog so that resetUi can dismiss it.
    vm.data.exitDialog = TwoButtonDialog(this, null,
     getString(R.string.do_you_want_to_ask_to_switch_to_video),
     getString(R.string.answer_yes), getString(R.string.answer_no),
     {
      // Checked again when the user confirms, because the call may have switched to video while
      // the dialog was open.
      if (vm.data.callArgs.isAudioCall) {
       // The REQ_VIDEO signal carries the other user's id; the switch itself happens later through
       // switchAudioToVideo.
       vm.data.session?.sendSignal(CallSignalType.REQ_VIDEO.value, other!!.i, vm.data.connection)
       binding.systemMessageView.addMessage(getString(R.string.waiting_for_video_switch_acceptance_from_x)
        .replace("{s}", other!!.n!!))
      }
     },
     {})
    vm.data.exitDialog?.show()
   } else {
    // vm.data.audioOn holds the published-video state (see updatePublishVideo), so this flips the
    // camera on or off.
    updatePublishVideo(!vm.data.audioOn)
   }
  }
  binding.menuView.videoMenuOpen = false
 }
 /**
  * Handles one poll result. previous and callStartTime together give an exception type and the set
  * of changed statuses, and the current flags alone give the combined statuses.
  */
 private fun onSessionAction(response: LongResponse) {
  // Results that arrive after a disconnect, or before the poll thread has cleared waiting, are
  // dropped without updating callStartTime.
  if (disconnected || waiting) {
   return
  }
  // Previous
  val previous = callStartTime
  // Current
  callStartTime = response.value
  // The exception type is computed from both flag values; anything other than NONE ends in
  // handleDropReason, which may drop the call.
  val type = SessionStatusExceptionType.fromFlags(previous, callStartTime)
  // Changed
  val statuses = SessionStatusType.fromFlagsMasked(previous, callStartTime)
  // Combined
  val combines = SessionStatusType.fromFlags(callStartTime)
  // While vm.data.headsetConnected is set, each poll checks whether the role's video-received
  // status is present; until it is, the session action is sent again on every poll.
  if (vm.data.headsetConnected) {
   // The caller checks the USER1 status and the callee checks the OTHER status.
   val checkVideoStreamReceived = if (vm.data.callArgs.isCaller) {
    combines.contains(SessionStatusType.USER1_RECEIVE_VIDEO)
   } else {
    combines.contains(SessionStatusType.OTHER_RECEIVE_VIDEO)
   }
   if (checkVideoStreamReceived) {
    ZLog.d("CallActivity", "getCallSessionStatus.onResponse : checkVideoStreamReceived=false")
    ZLog.d("CallActivity", "getCallSessionStatus.onResponse : checkVideoStreamReceived=false")
    vm.data.headsetConnected = false
   } else {
    ZLog.d("CallActivity", "getCallSessionStatus.onResponse : send repeat video")
    NexusAddress.sendSessionAction(vm.data.sessionPacket, null, null)
   }
  }
  // Same pattern for vm.data.bluetoothOn with the audio-received status: the flag is cleared once
  // the status is present, and closeSession is sent again on every poll until then.
  if (vm.data.bluetoothOn) {
   val checkAudioStreamReceived = if (vm.data.callArgs.isCaller) {
    combines.contains(SessionStatusType.USER1_RECEIVE_AUDIO)
   } else {
    combines.contains(SessionStatusType.OTHER_RECEIVE_AUDIO)
   }
   if (checkAudioStreamReceived) {
    ZLog.d("CallActivity", "getCallSessionStatus.onResponse : checkAudioStreamReceived=false")
    vm.data.bluetoothOn = false
   } else {
    ZLog.d("CallActivity", "getCallSessionStatus.onResponse : send repeat audio")
    NexusAddress.closeSession(vm.data.sessionPacket, null, null)
   }
  }
  // Both roles take the same steps: one status message for each newly changed status, or the drop
  // handling when an exception type is present.
  if (vm.data.callArgs.isCaller) {
   if (type == SessionStatusExceptionType.NONE) {
    for (status in statuses) {
     status.showStatusMessage(this, vm.data.callArgs)
    }
   } else {
    type.handleDropReason(this, vm.data.callArgs) { dropCall(it) }
   }
  } else {
   if (type == SessionStatusExceptionType.NONE) {
    for (status in statuses) {
     status.showStatusMessage(this, vm.data.callArgs)
    }
   } else {
    type.handleDropReason(this, vm.data.callArgs) { dropCall(it) }
   }
  }

  // CONVERSATION_STARTED is taken from the changed set, not the combined one, so the timer starts
  // once, on the poll where that status first appears.
  if (SessionStatusType.CONVERSATION_STARTED in statuses) {
   binding.systemMessageView.showMessageResource(R.string.session_conversation_started)
   binding.increaseTimeView.visibility = View.VISIBLE
   // The countdown runs on the caller side only. The callee's timer counts up without warnings or
   // a time limit.
   binding.increaseTimeView.setUpdateListener { sec ->
    if (vm.data.callArgs.isCaller) {
     // Example: with maxCallSeconds 600 and sec 420, remaining is 180, so m=3 and s=0 and "3 min
     // left" is posted. At sec 570, remaining is 30, so m=0 and a seconds warning is posted.
     val remaining: Long = (vm.data.callArgs.maxCallSeconds - sec)
     val m = remaining / 60
     val s = remaining % 60
     ZLog.d("CallActivity", "max : ${vm.data.callArgs.maxCallSeconds}, seconds : $sec, remains : $remaining")
     // N min left
     if (s == 0L && m in 1..3) {
      val fmt = getString(R.string.session_time_left_min)
      binding.systemMessageView.addMessage(fmt.replace("{s}", m.toString()))
     }
     // N sec left
     if (m == 0L) {
      // Second warnings come at 30, at 10 and at each of the last 5 seconds.
      if (remaining == 30L || remaining == 10L ||
       remaining in 1..5) {
       val fmt = getString(R.string.session_time_left_seconds)
       binding.systemMessageView.addMessage(fmt.replace("{s}", remaining.toString()))
      }
     }
     // Uses <= so that a tick that skips past zero still ends the call. For example, remaining -1
     // gives m=0 and s=-1, posts no warning, and drops with TimeOver.
     if (remaining <= 0) {
      dropCall(DropReason.TimeOver)
     }
    }
   }
   binding.increaseTimeView.start()
  }
 }
 /**
  * Adds the own video to the left frame only if no view tagged as the publisher is already there,
  * so repeated refreshes don't add it twice.
  */
 private fun addPublisherView(publisher: Publisher) {
  if (binding.leftFrame.findViewWithTag<View>(CallVideoViewTag.PUBLISHER.value) == null) {
   binding.leftFrame.addView(publisher.view)
  }
 }
 private fun addSubscriberView(subscriber: Subscriber) {
  if (binding.rightFrame.findViewWithTag<View>(CallVideoViewTag.SUBSCRIBER.value) == null) {
   binding.rightFrame.addView(subscriber.view)
  }
 }
 private fun removePublisherView(publisher: Publisher) {
  if (binding.leftFrame.findViewWithTag<View>(CallVideoViewTag.PUBLISHER.value) != null) {
   binding.leftFrame.removeView(publisher.view)
  }
 }
 private fun removeSubscriberView(subscriber: Subscriber) {
  if (binding.rightFrame.findViewWithTag<View>(CallVideoViewTag.SUBSCRIBER.value) != null) {
   binding.rightFrame.removeView(subscriber.view)
  }
 }
 private fun startRecentTypingTimer() {
  val handler = Handler(Looper.getMainLooper())
  // Hides the typing indicator 5000 ms after the last typing push. Every call makes a new Handler
  // and stores it, so only the latest one can be cancelled through the handler field.
  handler.postDelayed(recentTypingHideRunnable, 5000)
  this.handler = handler
  updateRecentTypingAlpha()
 }
 /**
  * Entering or leaving lesson mode also changes the typing indicator's opacity.
  */
 private fun setSessionSignalsEnabled(enabled: Boolean) {
  vm.data.conversationActive = enabled
  updateRecentTypingAlpha()
 }
 /**
  * Sets whether the user's microphone is published, and keeps the audio menu check in step with
  * it.
  */
 private fun updatePublishAudio(band: Boolean) {
  // The published audio state lives in vm.data.videoOn, and the menu toggle reads it back from
  // there.
  vm.data.videoOn = band
  // Example: the menu action passes !vm.data.videoOn, so true becomes false, publishing stops and
  // the check clears.
  vm.data.publisher?.publisher?.setPublishAudio(vm.data.videoOn)
  binding.menuView.setAudioCheck(vm.data.videoOn)
 }
 /**
  * Sets whether the camera is published, then updates the own video view and the camera menu
  * state. vm.data.audioOn holds the published-video state.
  */
 private fun updatePublishVideo(band: Boolean) {
  vm.data.audioOn = band
  vm.data.publisher?.publisher?.setPublishVideo(vm.data.audioOn)
  updatePublisherView()
  binding.menuView.videoCheck = vm.data.audioOn
  binding.menuView.videoView?.setEnableStyleCamera(vm.data.audioOn)
 }
 /**
  * Shows or hides the own video for the current mode. Outside a lesson it uses the left frame; in
  * a lesson it uses the lesson view's media slot, which falls back to the profile picture when
  * video is off.
  */
 private fun updatePublisherView() {
  if (!active) {
   return
  }
  if (vm.data.sessionPacket == null) {
   return
  }
  val publisher = vm.data.publisher?.publisher ?: return
  // In lesson mode the lesson view is told which slot to show, VIDEO or PROFILE, for the user's
  // own side.
  if (vm.data.conversationActive) {
   if (vm.data.audioOn) {
    publisher.view.visibility = View.VISIBLE
    binding.lessonView.setMediaVisibility(CallActivityLessonView.Who.MY, CallActivityLessonView.TYPE.VIDEO)
   } else {
    // The first hide waits 1000 ms, and later hides happen at once, depending on publisherShown.
    if (publisherShown) {
     publisher.view.visibility = View.GONE
     binding.lessonView.setMediaVisibility(CallActivityLessonView.Who.MY, CallActivityLessonView.TYPE.PROFILE)
    } else {
     // The delayed update reads the publisher captured now; it runs even if the mode changes
     // within the 1000 ms.
     binding.leftFrame.postDelayed({
                                   publisher.view.visibility = View.GONE
                                   binding.lessonView.setMediaVisibility(CallActivityLessonView.Who.MY,
                                    CallActivityLessonView.TYPE.PROFILE)
                                  }, 1000)
    }
   }
  } else {
   // Outside lesson mode, the whole left frame is made INVISIBLE, not GONE, when video is off, so
   // it keeps its space in the layout.
   if (vm.data.audioOn) {
    if (publisherShown) {
     publisher.view.visibility = View.VISIBLE
     binding.leftFrame.visibility = View.VISIBLE
    } else {
     binding.leftFrame.postDelayed({
                                   publisher.view.visibility = View.VISIBLE
                                   binding.leftFrame.visibility = View.VISIBLE
                                   publisherShown = true
                                  }, 1000)
    }
   } else {
    publisher.view.visibility = View.GONE
    binding.leftFrame.visibility = View.INVISIBLE
   }
  }
 }
 /**
  * vm.data.muted holds the subscribe-to-audio value, so true means the other user's audio is
  * received.
  */
 private fun updateSubscribeAudio(band: Boolean) {
  vm.data.muted = band
  vm.data.subscriber?.subscriber?.setSubscribeToAudio(vm.data.muted)
 }
 /**
  * vm.data.speakerOn holds the subscribe-to-video value; updateSubscriberView reads it to show the
  * other user's video.
  */
 private fun updateSubscribeVideo(band: Boolean) {
  vm.data.speakerOn = band
  vm.data.subscriber?.subscriber?.setSubscribeToVideo(vm.data.speakerOn)
  updateSubscriberView()
 }
 /**
  * The mirror of updatePublisherView for the other user's video, without the first-show delay.
  * Outside a lesson it uses the right frame; in a lesson it uses the lesson view's OTHER slot.
  */
 private fun updateSubscriberView() {
  if (!active) {
   return
  }
  val subscriber = vm.data.subscriber?.subscriber ?: return
  // The subscriber view's own visibility changes only once the session packet exists. The frame or
  // the lesson slot changes in any case.
  if (!vm.data.conversationActive) {
   if (vm.data.speakerOn) {
    if (vm.data.sessionPacket != null) {
     subscriber.view.visibility = View.VISIBLE
    }
    ZLog.d("CallActivity", "rightFrame.visibility = VISIBLE")
    binding.rightFrame.visibility = View.VISIBLE
   } else {
    if (vm.data.sessionPacket != null) {
     subscriber.view.visibility = View.GONE
    }
    ZLog.d("CallActivity", "rightFrame.visibility = INVISIBLE")
    binding.rightFrame.visibility = View.INVISIBLE
   }
  } else {
   if (vm.data.speakerOn) {
    if (vm.data.sessionPacket != null) {
     subscriber.view.visibility = View.VISIBLE
    }
    binding.lessonView.setMediaVisibility(CallActivityLessonView.Who.OTHER, CallActivityLessonView.TYPE.VIDEO)
   } else {
    if (vm.data.sessionPacket != null) {
     subscriber.view.visibility = View.GONE
    }
    binding.lessonView.setMediaVisibility(CallActivityLessonView.Who.OTHER, CallActivityLessonView.TYPE.PROFILE)
   }
  }
 }
 /**
  * Removes every video view from both frames and the lesson view; called by handleDisconnect
  * before the session disconnects.
  */
 fun clearVideoViews() {
  binding.leftFrame.removeAllViews()
  binding.rightFrame.removeAllViews()
  binding.lessonView.clearVideoViews()
 }
 /**
  * Disables the call controls, closes any open dialogs and menus, and hides the lesson and bottom
  * panels.
  */
 fun resetUi() {
  setUiEnabled(false)
  binding.menuView.disableReportButton()
  binding.bottomButtonsView.setLessonEnabled(false, false)
  binding.chatView.setDisplayChatRoom(false)
  vm.data.exitDialog?.dismiss()
  vm.data.cancelDialog?.dismiss()
  binding.menuView.videoMenuOpen = false
  binding.menuView.audioMenuOpen = false
  binding.lessonButtonsView.visibility = View.GONE
  binding.lessonSelectionView.visibility = View.GONE
  binding.lessonView.visibility = View.GONE
  binding.bottomLayout.visibility = View.GONE
 }
 /**
  * Closes the headset profile proxy once and clears the field, so a second call does nothing.
  */
 fun releaseBluetoothProfile() {
  if (vm.data.bluetoothHeadset != null) {
   vm.data.bluetoothAdapter?.closeProfileProxy(BluetoothProfile.HEADSET, vm.data.bluetoothHeadset)
   vm.data.bluetoothHeadset = null
  }
 }
 /**
  * Asks the server to start the chosen lesson, and on success opens it and signals the peer. Blank
  * lesson ids and inactive calls are ignored.
  */
 private fun startLesson(lessonId: String?) {
  if (!active) {
   return
  }
  if (lessonId.isNullOrEmpty()) {
   return
  }
  val token = G.userId
  val pid = G.ticket
  val sessionId = vm.data.callArgs.sessionId
  // G.userId and G.ticket go into the first two packet fields, in the same order as in the other
  // packets built here.
  val packet = StartLessonPacket(token, pid, sessionId, lessonId)
  // The progress indicator is dismissed when a result arrives, and is also handed to the error
  // listener so that a failed request can close it.
  val pd = CommonIndicator.show(this, false)
  NexusAddress.startLesson(packet, object : OnResultListener<StartLessonResponse> {
   override fun onResult(result: StartLessonResponse) {
    pd.dismiss()
    // A non-zero error code, a destroyed activity, or a reply without both id and entry leaves the
    // lesson closed without any message.
    if (result.error != 0) {
     return
    }
    if (Utils.isDestroyedOrDetached(this@CallActivity)) {
     return
    }
    val lessonId = result.lessonId
    val entry = result.entry
    if (lessonId.isNullOrEmpty() || entry.isNullOrEmpty()) {
     return
    }
    // send=true, because the peer learns about the lesson only through the LESSON_START signal.
    showLesson(lessonId, entry, true)
   }
  }, G.createErrorListener(this, pd))
 }
 /**
  * Opens a lesson locally and, when send is true, tells the peer with a LESSON_START signal
  * carrying the id and the entry URL. The signal handler presumably calls this with send=false.
  */
 fun showLesson(lessonId: String, lessonEntryUrl: String, send: Boolean) {
  if (send) {
   val callStartPacket = CallStartLessonSignalData()
   callStartPacket.lessonId = lessonId
   callStartPacket.lessonEntryUrl = lessonEntryUrl
   vm.data.session?.sendSignal(CallSignalType.LESSON_START.value,
    G.gson.toJson(callStartPacket),
    vm.data.connection)
  }
  // Cookies for the entry URL and the learning language are set before any load, so the first
  // request carries them.
  binding.lessonView.setCookies(lessonEntryUrl, vm.data.callArgs.learnLang)
  // The page is loaded again only when the URL differs; a repeated start of the same lesson keeps
  // the current page.
  if (lessonEntryUrl != binding.lessonView.getUrl()) {
   vm.data.active = false
   binding.lessonView.loadLessonUrl(lessonEntryUrl)
  }
  // From here on vm.data.sessionId holds the current lesson URL, which the reload button and page
  // changes use.
  vm.data.sessionId = lessonEntryUrl
  // The layout switch runs only on the first start of a lesson. It enters lesson mode, moves both
  // video views into the lesson view and hides the bottom panel.
  if (!vm.data.conversationActive) {
   setSessionSignalsEnabled(true)
   refreshPublisher()
   refreshSubscriber()
   binding.bottomLayout.visibility = View.GONE
   binding.lessonView.visibility = View.VISIBLE
   binding.bottomButtonsView.setLessonText(R.string.call_lesson_settings)
  }
 }
 /**
  * Converts an audio call to video once: it marks the call as video, then publishes and subscribes
  * video.
  */
 fun switchAudioToVideo() {
  if (!vm.data.callArgs.isAudioCall) {
   return
  }
  vm.data.callArgs.isAudioCall = false
  updatePublishVideo(!vm.data.callArgs.isAudioCall)
  updateSubscribeVideo(!vm.data.callArgs.isAudioCall)
  // If the audio isn't on the speaker, a wired headset or Bluetooth SCO, it moves to the speaker.
  // byUser=true posts the matching system message.
  if (!vm.data.audioManager.isSpeakerphoneOn &&
   !vm.data.audioManager.isWiredHeadsetOn &&
   !vm.data.audioManager.isBluetoothScoOn) {
   updateAudioOutput(true, true)
  }
 }
 /**
  * Tears the call down. The first run disconnects the session, and on the first disconnect of an
  * active call it reports the transaction and the drop to the server and may open the rating
  * screen.
  */
 private fun handleDisconnect(reason: Int) {
  ZLog.d("CallActivity", "handleDisconnect : disconnected=$disconnected, reason=$reason")
  removeVideoOverlay()
  releaseMediaPlayer()
  // wasDisconnected holds the state before this call. dropCall finishes the activity and onDestroy
  // runs handleDisconnect again, so this check keeps the caller's call transaction, the drop and
  // the rating screen to one each.
  val wasDisconnected = disconnected
  // Turned off below when saved review data shows the app review prompt should not be offered.
  var showReview = true
  disconnected = true
  waiting = true
  // An inactive activity stops here with the flags set; it has no session or timer to tear down.
  if (!active) {
   return
  }
  // Only the caller reports the call transaction, with the call type and the seconds counted by
  // the timer.
  if (vm.data.callArgs.isCaller && !wasDisconnected) {
   val type = (if (vm.data.callArgs.isAudioCall) CallTransactionRequest.Type.VOICE_CALLING
   else CallTransactionRequest.Type.VIDEO_CALLING).type
   val token = G.userId
   val userId = G.ticket
   val otherId = vm.data.callArgs.other!!.i!!
   val dateTime = Utils.getUtcTimestamp()
   // Read before stopTimer and before the session disconnects, so it is the full elapsed count.
   val seconds = binding.increaseTimeView.second.value.toInt()
   Nexus.callTransactionApiCall(this, CallTransactionRequest(token, userId, otherId, type, dateTime, seconds))
  }
  clearVideoViews()
  // The listeners are detached before disconnect, so the session's own disconnect events don't
  // reach this activity again.
  vm.data.session?.apply {
   setSignalListener(null)
   setStreamPropertiesListener(null)
   setSessionListener(null)
   disconnect()
  }
  // The recovery view is removed through stopTimer only if the timer has counted at least one
  // second.
  if (binding.increaseTimeView.second.value != 0L) {
   stopTimer()
  }
  // After the server confirms the drop, the own profile, the call records, the other user's
  // profile and online state, and the current fragment are refreshed.
  if (!wasDisconnected) NexusAddress.dropCall(DropCallPacket(G.userId, G.ticket, vm.data.callArgs.sessionId!!, reason),
   object : OnResultListener<ResponseBase> {
    override fun onResult(result: ResponseBase) {
     Nexus.getSelfProfileWithHandler(true)
     Nexus.getCallRecordsWithHandler()
     Nexus.getUserProfileCache(vm.data.callArgs.other!!.i)
     Nexus.getOnlinesCache(IdCustomPacket(G.userId, arrayOf(vm.data.callArgs.other!!.i!!)))
     val fragment = ActivityFragment.getCurrentFragment().get()
     fragment?.refresh(false)
    }
   }, null)
  // The rating screen opens only for the caller, after a call longer than 180 seconds. Example:
  // startTime 200000 ms ago gives 200 > 180, so it opens.
  if (vm.data.callArgs.isCaller && vm.data.startTime != null && !wasDisconnected) {
   if ((Date().time - vm.data.startTime!!.time) / 1000 > 180) {
    val data = G.appReviewData
    if (data != null) {
     // A review is not offered if the last prompt time is within the window, the saved version
     // code matches, or the user chose never to be asked again.
     if (System.currentTimeMillis() - data.time!! <= 1209600000 || data.appVersionCode == 724
      || data.neverAskAgain) {
      showReview = false
     }
    }
    val other = vm.data.callArgs.other
    startActivity(RateActivity.createIntent(this, other!!.n!!, other.i!!, other.t,
     vm.data.callArgs.sessionId!!, null, showReview))
   }
  }
 }
 /**
  * Every local end of a call goes through here. finish then leads to onDestroy, which calls
  * handleDisconnect again, and its wasDisconnected checks make that second call harmless.
  */
 private fun dropCall(reason: DropReason) {
  handleDisconnect(reason.code)
  finish()
 }
 /**
  * Clears any pending hide and fade before the indicator is hidden, so a stale hide can't run
  * against a new message.
  */
 private fun restartRecentTyping() {
  stopRecentTypingTimer()
  resetRecentTyping()
 }
 /**
  * Shows the typing indicator for the other user's typing in this chat room, unless a recent
  * message is already showing. The push is also passed to an open chat room.
  */
 fun onTypingPush(typingPushData: TypingPushData) {
  if (binding.recentTalkView.messageVisibility == View.VISIBLE) {
   return
  }
  if (!binding.chatView.isTypingForCurrentRoom(typingPushData)) {
   return
  }
  // Typing from anyone other than the call partner is ignored.
  if (typingPushData.i != vm.data.callArgs.other!!.i) {
   return
  }
  val length = typingPushData.l
  // The UI update is posted to the main thread, because this may be called from a push thread.
  runOnUiThread {
   if (Utils.isDestroyedOrDetached(this)) {
    return@runOnUiThread
   }
   // The indicator first appears only for a positive text length. Once visible, any push, even
   // with length 0 or null, cancels the fade and restarts the 5000 ms timer.
   if (binding.imageView.visibility != View.VISIBLE) {
    if (length != null && length > 0) {
     startRecentTypingTimer()
     binding.imageView.visibility = View.VISIBLE
    }
   } else {
    handler?.removeCallbacks(recentTypingHideRunnable)
    mValueAnimatorRecentTypingFadeOut.cancel()
    startRecentTypingTimer()
   }
  }
  // Called on the caller's thread, outside the runOnUiThread block.
  binding.chatView.mChatRoomFragment?.onTypingPush(typingPushData)
 }
 /**
  * The lesson button always stays shown, and only its enabled state follows the argument along
  * with the menu.
  */
 fun setUiEnabled(enabled: Boolean) {
  binding.bottomButtonsView.setLessonEnabled(true, enabled)
  binding.menuView.setEnableUI(enabled)
 }
 /**
  * Moves the own video between the left frame and the lesson view to match lesson mode, then
  * applies its visibility. Both moves wait until the session packet exists.
  */
 fun refreshPublisher() {
  if (!active) {
   return
  }
  val publisher = vm.data.publisher?.publisher ?: return
  // The view is removed from the old container before it is added to the new one, because a view
  // can have only one parent.
  if (vm.data.sessionPacket != null) {
   if (vm.data.conversationActive) {
    removePublisherView(publisher)
    binding.lessonView.addPublisherView(publisher)
   } else {
    binding.lessonView.removePublisherView(publisher)
    addPublisherView(publisher)
   }
  }
  updatePublisherView()
 }
 /**
  * The mirror of refreshPublisher for the other user's video, using the right frame.
  */
 fun refreshSubscriber() {
  if (!active) {
   return
  }
  val subscriber = vm.data.subscriber?.subscriber ?: return
  if (vm.data.sessionPacket != null) {
   if (vm.data.conversationActive) {
    removeSubscriberView(subscriber)
    binding.lessonView.addSubscriberView(subscriber)
   } else {
    binding.lessonView.removeSubscriberView(subscriber)
    addSubscriberView(subscriber)
   }
  }
  updateSubscriberView()
 }
 /**
  * Shows the other user's latest chat line in the recent-talk bubble and hides the typing
  * indicator. Null or empty messages are ignored.
  */
 fun onRecentMessage(recentMessage: ExtendedChatMessageData?) {
  if (recentMessage != null) {
   val message = recentMessage.message
   if (message.isEmpty()) {
    return
   }
   // Stops and hides the typing indicator, because the finished message replaces it.
   restartRecentTyping()
   binding.recentTalkView.showRecentMessage(message,
    recentMessage.type.toInt())
   // The line is stored in the pair's room; an open in-call chat fetches it.
   binding.chatView.mChatRoomFragment?.requestBelowInfos(ChatRoomRequestBelowModeType.ADDITIONAL.value, null)
  }
 }
 /** Sends a signal to the other party, as the in-call chat does with each line sent. */
 fun sendSignal(type: String, data: String?) {
  vm.data.session?.sendSignal(type, data, vm.data.connection)
 }
 /**
  * band=true shows the overlay and hides the caption. The top frame shows only for a caller while
  * band is false.
  */
 fun updateCallingUi(band: Boolean) {
  if (!active) {
   return
  }
  if (!band) {
   binding.overlayLayout.visibility = View.GONE
  } else {
   binding.overlayLayout.visibility = View.VISIBLE
   binding.captionText.visibility = View.GONE
  }
  if (vm.data.callArgs.isCaller && !band) {
   binding.topFrame.visibility = View.VISIBLE
  } else {
   binding.topFrame.visibility = View.GONE
  }
 }
 /**
  * Switches between the speaker (speaker=true) and the earpiece, and turns the proximity wake lock
  * on or off to match. byUser adds a system message that confirms the new mode.
  */
 fun updateAudioOutput(speaker: Boolean, byUser: Boolean) {
  if (active && !disconnected) {
   // vm.data.ready records the speaker choice; onResume reads it to decide on the wake lock.
   vm.data.ready = speaker
   vm.data.audioManager.isSpeakerphoneOn = vm.data.ready
   // On the earpiece without a wired headset, the proximity lock turns the screen off near the
   // ear. With a headset, or on the speaker, the lock is released.
   if (!speaker) {
    if (!vm.data.audioManager.isWiredHeadsetOn) {
     acquireWakeLock()
    } else {
     releaseWakeLock()
    }
    // 0 selects earpiece in the audio menu switch and 1 selects speaker.
    binding.menuView.audioView?.setAudioTypeSwitch(0)
   } else {
    releaseWakeLock()
    binding.menuView.audioView?.setAudioTypeSwitch(1)
   }
   if (byUser) {
    if (!vm.data.ready) {
     binding.systemMessageView.showMessageResource(R.string.call_action_result_audio_mode_earpiece,
      vm.data.userProfile?.profileImg, vm.data.userProfile?.type)
    } else {
     binding.systemMessageView.showMessageResource(R.string.call_action_result_audio_mode_device_speaker,
      vm.data.userProfile?.profileImg, vm.data.userProfile?.type)
    }
   }
  }
 }
 /**
  * Typing shows at full opacity outside a lesson and at 0.4 over a lesson page. The fade animator
  * starts from the same value.
  */
 private fun updateRecentTypingAlpha() {
  val alpha = if (!vm.data.conversationActive) 1.0f else 0.4f
  mValueAnimatorRecentTypingFadeOut.alpha = alpha
  binding.imageView.alpha = alpha
 }
 /**
  * Hides the indicator at alpha 0; updateRecentTypingAlpha restores the alpha when it is shown
  * again.
  */
 fun resetRecentTyping() {
  binding.imageView.alpha = 0.0f
  binding.imageView.visibility = View.GONE
 }
 /**
  * end, unlike cancel, jumps the fade to its final value of 0.
  */
 private fun stopRecentTypingTimer() {
  handler?.removeCallbacks(recentTypingHideRunnable)
  mValueAnimatorRecentTypingFadeOut.end()
 }
 /**
  * Once the call is already disconnected, back or exit closes at once. Otherwise the user confirms
  * and the call drops with DropReason.Force.
  */
 private fun showCloseConfirm() {
  if (disconnected) {
   finish()
  } else {
   TwoButtonDialog.showMessageResDialog(this, R.string.ask_exit_call) {
    dropCall(DropReason.Force)
   }
  }
 }
 fun stopTimer() {
  // The body runs once; timerStarted records that the recovery view removal has already been called.
  if (timerStarted) {
   return
  }
  timerStarted = true
  GlobalCall.removeCallRecoveryView()
 }
 /**
  * Stops the caller's ringing animation and takes the ripple out of the content layout.
  */
 fun removeVideoOverlay() {
  binding.rippleBackground.stop()
  binding.contentLayout.removeView(binding.rippleBackground)
 }
 /**
  * Safe to call more than once, because the player is nulled after release.
  */
 fun releaseMediaPlayer() {
  if (ringtonePlayer != null) {
   ringtonePlayer!!.stop()
   ringtonePlayer!!.release()
   ringtonePlayer = null
  }
 }
 /**
  * Releases and forgets the lock; with no lock held it does nothing.
  */
 fun releaseWakeLock() {
  if (wakeLock == null) {
   return
  }
  wakeLock?.release()
  wakeLock = null
 }
 /**
  * Acquires the proximity wake lock once, with no timeout. It is held until releaseWakeLock runs
  * from updateAudioOutput, onPause, onResume or onDestroy.
  */
 @SuppressLint("WakelockTimeout")
 @TargetApi(Build.VERSION_CODES.LOLLIPOP)
 private fun acquireWakeLock() {
  Log.v("ProximityActivity", "OFF!")
  if (wakeLock != null) {
   return
  }
  // PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while the sensor is covered, instead of
  // keeping the CPU awake.
  wakeLock = vm.data.powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
   "ziktalk:tag")
  wakeLock?.acquire()
 }
 /**
  * Handles the Bluetooth enable request started by handleBluetoothMenu.
  */
 override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
  super.onActivityResult(requestCode, resultCode, data)
  when (requestCode) {
   2 -> {
    when (resultCode) {
     RESULT_OK -> {
      // The headset profile proxy is requested only if the device supports SCO audio outside a
      // phone call; profileListener receives the connected proxy.
      if (vm.data.audioManager.isBluetoothScoAvailableOffCall) {
       vm.data.bluetoothAdapter?.getProfileProxy(this, profileListener,
        BluetoothProfile.HEADSET)
      }
     }
    }
   }
  }
 }
 /**
  * Back closes the in-call chat first, and asks to end the call only when the chat is not showing.
  */
 override fun onBackPressed() {
  if (binding.chatView.visibility == View.VISIBLE) {
   binding.chatView.setDisplayChatRoom(false)
   return
  }
  showCloseConfirm()
 }
 /**
  * Exit button handler; it closes the menus before asking to end the call.
  */
 fun onButtonExitCall(view: View) {
  binding.menuView.videoMenuOpen = false
  binding.menuView.audioMenuOpen = false
  binding.lessonButtonsView.visibility = View.GONE
  showCloseConfirm()
 }
 /**
  * Dismisses the recent-message bubble and cancels its scheduled auto-hide.
  */
 fun onButtonOtherRecentMessage(view: View) {
  binding.recentTalkView.hideMessage()
  binding.recentTalkView.cancelPendingHide()
 }
 /**
  * Sets up the window, view model and listeners. Only an active instance registers the audio
  * broadcasts, sets up Bluetooth and chat, and checks permissions before initialize.
  */
 override fun onCreate(savedInstanceState: Bundle?) {
  super.onCreate(savedInstanceState)
  binding = ActivityCallBinding.inflate(layoutInflater)
  setContentView(binding.root)
  // Throws if the activity was started without extras, so it must be started through show.
  active = intent.extras!!.getBoolean("isActive")
  window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
  binding.menuView.initView(binding.menuVideoView, binding.menuAudioView)
  binding.contentLayout.visibility = View.GONE
  binding.overlayLayout.setPadding(0, Utils.getStatusBarHeight(this), 0, 0)
  binding.menuView.videoMenuOpen = false
  binding.menuView.audioMenuOpen = false
  binding.chatView.initAnimation {
   binding.lessonSelectionView.visibility = View.GONE
  }
  val gson = Gson()
  // Falls back to "{}" when the extra is missing, which gives a CallArgs with no fields set; later
  // !! accesses on that object then throw.
  val args: CallArgs = gson.fromJson(intent.getStringExtra("callArguments") ?: "{}", CallArgs::class.java)
  // The audio and power managers are fetched once and kept in CallData for the rest of the call.
  vm = CallViewModel(CallData(args,
   getSystemService(AUDIO_SERVICE) as AudioManager,
   getSystemService(POWER_SERVICE) as PowerManager),
   binding.menuView, this)
  // If the profile listener finds no headset, it sends the user to the Bluetooth settings.
  profileListener = CallBluetoothProfileServiceListener(vm) {
   startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
  }
  // Created for every instance, but registered and unregistered only when active, in the same way
  // here and in onDestroy.
  mBroadcastReceiver = CallBroadcastReceiver(vm)
  binding.lessonSelectionView.setStartLessonListener { lessonId ->
   startLesson(lessonId)
  }
  initCallMenuLessonButtons()
  initBottomButtons()
  // An inactive instance skips the session, receiver and permissions, and only shows the content
  // layout.
  if (active) {
   val filter = IntentFilter()
   // headset and bluetooth events
   if (Build.VERSION.SDK_INT >= 21) {
    filter.addAction(Intent.ACTION_HEADSET_PLUG)
   }
   filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
   filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
   // Headset plugging, SCO state and headset connection changes go to CallBroadcastReceiver, which
   // updates the view model.
   registerReceiver(mBroadcastReceiver, filter)
   // A null adapter means the device has no Bluetooth, so the option is disabled and the Bluetooth
   // paths stop early.
   vm.data.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
   if (vm.data.bluetoothAdapter == null) {
    // Device does not support Bluetooth
    binding.menuView.audioView?.disableBluetoothOption()
   }
   // savedInstanceState lets the chat room restore the state that onSaveInstanceState saved.
   binding.chatView.setupChatRoom(supportFragmentManager,
    savedInstanceState,
    vm.data.callArgs.roomId!!,
    vm.data.callArgs.other!!.i!!)
   val required = arrayOf(
    android.Manifest.permission.CAMERA,
    android.Manifest.permission.RECORD_AUDIO)
   // Only missing permissions are requested. Request code 1 is matched in
   // onRequestPermissionsResult, which calls initialize or drops the call.
   val permissions: Array<String> = Utils.getMissingPermissions(this, required)
   if (permissions.isEmpty()) {
    initialize()
   } else {
    // Don't have permission
    ActivityCompat.requestPermissions(this, permissions, 1)
   }
  } else {
   binding.contentLayout.visibility = View.VISIBLE
  }
  // The menu callbacks in order: exit, chat mode, lesson mode, report, video toggle, camera
  // switch, mute, earpiece, speaker and Bluetooth. Each closes its menu panel.
  binding.menuView.setListeners({
                              binding.lessonButtonsView.visibility = View.GONE
                              showCloseConfirm()
                             },
                             { chatMode ->
                              if (chatMode) {
                               binding.lessonButtonsView.visibility = View.GONE
                              }
                             },
   { lessonMode ->
    if (lessonMode) {
     binding.lessonButtonsView.visibility = View.GONE
    }
   },
   {
    binding.menuView.videoMenuOpen = false
    binding.menuView.audioMenuOpen = false
    binding.lessonButtonsView.visibility = View.GONE
    if (active) {
     BlockReportDialog.show(this,
      vm.data.callArgs.other!!.i!!, vm.data.callArgs.sessionId!!,
      "", "", "",
      true)
    }
   },
   { onButtonVideoEnabled() },
   {
    // Video
    if (active) {
     // Switches between the device cameras on the published stream.
     vm.data.publisher?.publisher?.cycleCamera()
    }
    binding.menuView.videoMenuOpen = false
   },
   {
    if (active) {
     // Toggles the microphone; vm.data.videoOn holds the published-audio state.
     updatePublishAudio(!vm.data.videoOn)
    }
    binding.menuView.audioMenuOpen = false
   },
   {
    // Earpiece selected: while SCO is on, the target is stored in ready and SCO is stopped instead
    // of routing directly.
    if (it) {
     if (vm.data.audioManager.isBluetoothScoOn) {
      vm.data.ready = false
      vm.data.audioManager.stopBluetoothSco()
     } else {
      updateAudioOutput(false, true)
     }
    }
    binding.menuView.audioMenuOpen = false
   },
   {
     // Speaker selected: the same as the earpiece case, with ready set to true.
     if (it) {
      if (vm.data.audioManager.isBluetoothScoOn) {
       vm.data.ready = true
       vm.data.audioManager.stopBluetoothSco()
      } else {
       updateAudioOutput(true, true)
      }
     }
     binding.menuView.audioMenuOpen = false
    },
   {
    handleBluetoothMenu()
   })
 }
 /**
  * Removes the recovery view, releases Bluetooth and the receiver for an active instance,
  * disconnects, and drops the wake lock.
  */
 override fun onDestroy() {
  ZLog.d("CallActivity", "onDestroy : ${System.identityHashCode(this)}")
  super.onDestroy()
  // The recovery view is removed here as well, because onPause may have shown it just before the
  // activity was destroyed.
  GlobalCall.removeCallRecoveryView()
  if (active) {
   releaseBluetoothProfile()
   unregisterReceiver(mBroadcastReceiver)
  }
  // handleDisconnect always runs here, even after dropCall. Its wasDisconnected checks keep the
  // call transaction, the drop and the rating screen to one each.
  handleDisconnect(DropReason.General.code)
  // Released last, in case handleDisconnect returned early and left the lock held.
  releaseWakeLock()
 }
 /**
  * When the app goes to the background mid-call, a recovery view is shown so the user can return.
  * The wake lock is dropped while the screen is not showing.
  */
 override fun onPause() {
  super.onPause()
  // Only between the first poll and the disconnect; before polling starts, waiting is still true.
  if (!waiting && !disconnected) {
   GlobalCall.showCallRecoveryView(active, vm.data.callArgs)
   releaseWakeLock()
  }
 }
 /**
  * Continues the setup from onCreate once the camera and microphone permissions have been
  * answered.
  */
 override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults:
 IntArray) {
  super.onRequestPermissionsResult(requestCode, permissions, grantResults)
  ZLog.d("CallActivity",
   "onRequestPermissionsResult : requestCode=$requestCode permissions=$permissions grantResults=$grantResults")
  when (requestCode) {
   // If Utils.isAllZero reports true for the grant results, setup continues. Otherwise a
   // one-button notice opens and the call drops with DropReason.Permission.
   1 -> when (Utils.isAllZero(grantResults)) {
    true -> initialize()
    else -> {
     val msg = getString(R.string.required_permission_denied) + "\n" +
      getString(R.string.request_required_permission) + "\n\n" +
      getString(R.string.permission_camera) + "\n" +
      getString(R.string.permission_microphone)
     val okBtn = getString(R.string.ok)
     TwoButtonActivity.openWithResultOneButton(this, msg, okBtn)
     dropCall(DropReason.Permission)
    }
   }
  }
 }
 /**
  * Hides the recovery view again and uses the wake lock only while audio goes to the earpiece
  * without a wired headset, the same rule as updateAudioOutput.
  */
 override fun onResume() {
  super.onResume()
  GlobalCall.removeCallRecoveryView()
  if (!vm.data.ready && !vm.data.audioManager.isWiredHeadsetOn) {
   acquireWakeLock()
  } else {
   releaseWakeLock()
  }
 }
 /**
  * Saves the in-call chat room state so that setupChatRoom can restore it after re-creation.
  */
 override fun onSaveInstanceState(outState: Bundle) {
  super.onSaveInstanceState(outState)
  binding.chatView.saveChatRoomState(outState, supportFragmentManager)
 }
 /**
  * Leaves lesson mode and tells the peer when send is true. It undoes showLesson: the video moves
  * back to the frames, the lesson view is hidden and the bottom panel returns.
  */
 fun endLesson(send: Boolean) {
  if (!active) {
   return
  }
  if (send) {
   vm.data.session?.sendSignal(CallSignalType.LESSON_END.value, vm.data.userProfile?.name,
    vm.data.connection)
  }
  // Leaving lesson mode comes before the refreshes, because they read conversationActive to pick
  // the frames over the lesson view.
  setSessionSignalsEnabled(false)
  refreshPublisher()
  refreshSubscriber()
  binding.lessonView.visibility = View.GONE
  binding.bottomLayout.visibility = View.VISIBLE
  binding.bottomButtonsView.setLessonText(R.string.call_lesson_select)
  binding.lessonButtonsView.visibility = View.GONE
 }
}
