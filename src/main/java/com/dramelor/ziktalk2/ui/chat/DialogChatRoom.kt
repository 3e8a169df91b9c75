/*
 * Options dialog for one chat room, offering see-profile, delete and cancel. getInstance keeps at
 * most one live dialog through a weak reference, which onDestroy clears. setChatRoomInfo must be
 * called before the dialog starts, because onStart and onClick read mChatRoomInfo. onStart fills
 * in the representative's photo and name, and onViewCreated routes the three buttons to onClick.
 * Delete asks for confirmation, sends a ChatRoomPacket, and removes the room from GlobalDB only
 * when the response error is 0.
 */
package com.dramelor.ziktalk2.ui.chat

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.ChatRoomInfo
import com.dramelor.ziktalk2.data.ChatRoomPacket
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.global.GlobalDB
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.lang.ref.WeakReference

class DialogChatRoom : DialogFragment(), View.OnClickListener {
    /**
     * Because this is lateinit, reading it before setChatRoomInfo throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mChatRoomInfo: ChatRoomInfo

    companion object {
        var instanceRef = WeakReference<DialogChatRoom>(null)

        fun getInstance(): DialogChatRoom? {
            // A new dialog with an empty arguments Bundle is created only when the old one has
            // been collected or cleared. Otherwise the existing instance is returned.
            if (instanceRef.get() == null) {
                val dialog =
                    DialogChatRoom()
                dialog.setArguments(Bundle())
                instanceRef = WeakReference(dialog)
            }
            return instanceRef.get()
        }
    }

    /**
     * Returns this so the call can be chained directly after getInstance.
     */
    fun setChatRoomInfo(chatRoomInfo: ChatRoomInfo): DialogChatRoom {
        this.mChatRoomInfo = chatRoomInfo
        return this
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null parent means the root element's layout params from the XML are not applied, and
        // the InflateParams lint check is suppressed for this.
        return inflater.inflate(R.layout.dialog_chat_room, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the reference makes the next getInstance build a new dialog instead of
        // returning this destroyed one.
        instanceRef.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Dismissing on pause means the dialog does not stay open once its host screen is left.
        dismiss()
    }

    override fun onStart() {
        super.onStart()

        val representative = mChatRoomInfo.representative
        // When the room has no representative, the photo and name keep the layout's defaults.
        if (null != representative) {
            // The Glide request manager is taken from G.context rather than from this fragment, so
            // the load is not tied to the fragment's lifecycle.
            val requestManager = Glide.with(G.context)
            requestManager.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
            requestManager.load(representative.profilePhotoUrl).into(requireView().findViewById<CommonProfileImageView>(R.id.uiProfileImage).photo)
            val uiName = requireView().findViewById<TextView>(R.id.uiName)
            uiName.text = representative.name
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.uiSeeProfile).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.uiDelete).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.uiCancel).setOnClickListener(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before content is added to the window, which is why it is done
        // while the dialog is being created.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onClick(v: View?) {
        // Each click is matched by comparing v with a fresh lookup of each button id.
        if (v == view?.findViewById<TextView>(R.id.uiSeeProfile)) {
            dismiss()
            // The dialog is dismissed first, and !! throws if the room has no representative.
            val representative = mChatRoomInfo.representative!!
            PersonProfileActivity.start(requireContext(), representative.id)
            Nexus.getUserProfileCache(representative.id)
        } else if (v == view?.findViewById<TextView>(R.id.uiDelete)) {
            // The delete packet is built only inside the confirmation callback, so nothing is sent
            // unless the user confirms.
            TwoButtonDialog.showMessageResDialog(requireContext(), R.string.ask_delete) {
                dismiss()

                // The room id is captured here, so the result callback deletes the same room that
                // the request named.
                val roomId = mChatRoomInfo.roomId
                val packet = ChatRoomPacket()
                packet.id = G.userId
                packet.ticket = G.ticket
                packet.roomId = roomId
                NexusAddress.sendChatRoom(
                    packet,
                    object : OnResultListener<ResponseBase?> {
                        override fun onResult(result: ResponseBase?) {
                            // An error code of 0 removes the local room record, and any other code
                            // leaves it in place.
                            if (0 == result!!.error) {
                                GlobalDB.deleteChatRoomInfo(roomId)
                            }
                        }
                    },
                    G.createErrorListener(activity)
                )
            }
        } else if (v == view?.findViewById<TextView>(R.id.uiCancel)) {
            dismiss()
        }
    }
}
