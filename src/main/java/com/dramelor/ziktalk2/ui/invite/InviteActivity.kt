/*
 * Shows an invitation screen that lists the device's phone contacts, lets the user pick some, and
 * texts them a referral message built from the server's referral info. onCreate puts a header item
 * at index 0 of the adapter list, then loads contacts once READ_CONTACTS is granted; loadContacts
 * and the adapter's callback both end in updateView, which fetches referral info into
 * G.referralInfo when it is absent and recomputes the header data, the reward estimate and which
 * bottom controls show. Sending runs requestSmsPermissions, then sendSmsToFriends for
 * confirmation, then startSmsSending, which drives smsSendingTaskLoop one number at a time and
 * afterwards reports the numbers to the server and refreshes referral info. The contact list
 * survives recreation through onSaveInstanceState and the saved-state branch of loadContacts.
 */
package com.dramelor.ziktalk2.ui.invite

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.telephony.SmsManager
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.data.IdTicketPacket
import com.dramelor.ziktalk2.data.InviteContentData
import com.dramelor.ziktalk2.data.InvitePhoneInfoData
import com.dramelor.ziktalk2.data.ReferralInfo
import com.dramelor.ziktalk2.data.response.GetReferralInfoResponse
import com.dramelor.ziktalk2.data.response.ReferredResponse
import com.dramelor.ziktalk2.data.ui.SmsSendingTaskLoopData
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.OneButtonDialog
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager

import kotlinx.android.synthetic.main.activity_invite.*

import org.parceler.Parcels

class InviteActivity : AppCompatActivity() {
    companion object {
        /**
         * Intent extra holding the toolbar title; onCreate closes the screen when it is missing.
         */
        const val EXTRA_KEY_TITLE = "extra_title"

        /**
         * Request codes passed to requestPermissions; onRequestPermissionsResult uses them to
         * choose between loading contacts and resuming the SMS flow.
         */
        private const val REQ_CODE_LOAD_CONTACTS = 0
        private const val REQ_CODE_MESSAGE_FRIENDS = 1

        /**
         * MODE_FIND makes loadContacts preselect contacts and hides the URL holder; onCreate sets
         * MODE_NONE.
         */
        private const val MODE_NONE = 0
        private const val MODE_FIND = 1
    }
    /**
     * Its infos list holds one InviteContentInfo at index 0 followed by InvitePhoneInfoInfo rows;
     * updateView casts index 0 without checking.
     */
    private lateinit var adapter:InviteAdapter
    private var mode = 0
    /**
     * Number of selected contacts, recomputed by updateView and shown as the total in the sending
     * progress text.
     */
    private var selectedCount = 0
    /**
     * With no saved state, reads every phone row from the contacts provider, skipping empty
     * numbers and numbers already listed after normalization, then sorts rows by name; with saved
     * state, rebuilds rows from the "datas" parcel written by onSaveInstanceState. Either way it
     * finishes with updateView.
     */
    private fun loadContacts(savedInstanceState : Bundle? = null) {
        val infos = adapter.infos
        if (savedInstanceState == null) {
            val resolver = contentResolver
            val cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)
            while(cursor!!.moveToNext()) {
                var phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                // Contacts with several rows for the same number are collapsed by the duplicate
                // check below, which scans the whole list for each row.
                if(phoneNumber == null || phoneNumber.isEmpty()) continue
                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                // Strips dashes, plus signs and spaces, so "+1 555-0100" becomes "15550100"; this
                // normalized form is what updateView compares against referredPhones.
                phoneNumber = phoneNumber.replace("[-+ ]".toRegex(),"") // remove special charactors
                if (infos.any {info->
                    when(info) {
                        is InvitePhoneInfoInfo->info.mData.phoneNumber == phoneNumber
                        else->false
                    }
                }) continue
                val data = InvitePhoneInfoData()
                data.name = name
                data.phoneNumber = phoneNumber
                infos.add(InvitePhoneInfoInfo(data))
            }
            cursor.close()
            // Only pairs of phone rows are ordered by name; any pair involving the header item
            // compares as equal.
            infos.sortWith(Comparator { left, right ->
                if (left is InvitePhoneInfoInfo&& right is InvitePhoneInfoInfo) left.mData.name!!.compareTo(right.mData.name!!)
                else 0
            })
            if (mode == MODE_FIND) {
                // preselect at most the first five contacts
                val datas = infos.filterIsInstance<InvitePhoneInfoInfo>().map { it.mData }
                // With 3 contacts all 3 are selected; with 12, only the first 5 after sorting.
                val limitedElementCount = minOf(datas.size, 5)
                for (i in 0 until limitedElementCount) {
                    datas[i].isSelected = true
                }
            }
        }
        else {
            @Suppress("UNCHECKED_CAST")
            val datas = Parcels.unwrap<List<InvitePhoneInfoData>>(savedInstanceState.getParcelable("datas"))
            datas?.forEach {
                infos.add(InvitePhoneInfoInfo(it))
            }
        }
        updateView()
    }
    /**
     * Entry point for the send button: bails out with a toast on devices without telephony, sends
     * at once when SEND_SMS and READ_PHONE_STATE are already held, otherwise asks for them and
     * lets onRequestPermissionsResult call sendSmsToFriends.
     */
    private fun requestSmsPermissions() {
        val supportsTelephony = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        if (!supportsTelephony) {
            Toast.makeText(this, R.string.invite_sms_not_available,
                    Toast.LENGTH_SHORT).show()
            return
        }
        // check permission
        val requireAuthorities = Utils.getMissingPermissions(this, arrayOf(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE))
        if (requireAuthorities.isEmpty()) sendSmsToFriends()
        else ActivityCompat.requestPermissions(this, requireAuthorities,
                REQ_CODE_MESSAGE_FRIENDS)
    }
    /**
     * Copies the displayed referral URL; the text stays empty until updateView has referral info,
     * so an early tap does nothing.
     */
    private fun copyUrl() {
        val uiUrl = findViewById<TextView>(R.id.uiUrl)
        val url = uiUrl.text.toString()
        if(url.isEmpty()) return
        GlobalHelper.copyToClipboard(this, url, "Invitation URL")
    }
    /**
     * Sends one text through the default SmsManager, attaching a broadcast PendingIntent for the
     * "SMS_SENT" action as the sent callback and no delivery callback; null or empty number or
     * message is ignored.
     */
    private fun sendSms(phoneNumber:String?, message:String?) {
        if(phoneNumber == null || phoneNumber.isEmpty() || message == null || message.isEmpty()) return
        val pi = PendingIntent.getBroadcast(this, 0, Intent("SMS_SENT"), 0)
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(phoneNumber, null, message, pi, null)
    }
    /**
     * Set to true by the progress indicator's callback; smsSendingTaskLoop stops scheduling
     * further numbers once it is true.
     */
    private var sending = false
    /**
     * Collects the selected numbers, asks for confirmation with a singular or plural text whose
     * {s} is the count, and on "yes" builds the message from referralInfo.msg by replacing {URL}.
     * Guests get a login toast instead.
     */
    private fun sendSmsToFriends() {
        if(G.isGuest()) {
            Toast.makeText(this, R.string.please_login, Toast.LENGTH_SHORT).show()
            return
        }
        val phoneNumbers = adapter.infos.filterIsInstance<InvitePhoneInfoInfo>().map { it.mData }
                .filter { it.isSelected }.map { it.phoneNumber }
        if(phoneNumbers.isEmpty()) return
        val message1 = if(phoneNumbers.size == 1) getString(R.string.invite_send_sms_message_confirm)
        else getString(R.string.invite_send_sms_messages_confirm)
        val message2 = message1.replace("{s}", phoneNumbers.size.toString())
        TwoButtonDialog.showDialogWithListeners(this, null, message2, R.string.answer_yes, R.string.answer_no, {
            // Without referral info the confirmation is accepted but nothing is sent.
            val referralInfo = G.referralInfo ?: return@showDialogWithListeners
            val msg = referralInfo.msg ?: ""
            val uiUrl = findViewById<TextView>(R.id.uiUrl)
            var messageToSend = msg.replace("{URL}", uiUrl.text.toString() + "&s=s&t=" +
                    referralInfo.msgType)
            // The URL with the added "&s=s&t=<msgType>" query is used only when the whole message
            // stays within 94 UTF-8 bytes; otherwise the bare URL is used.
            if(messageToSend.toByteArray(Charsets.UTF_8).size>94) // shorter url
                messageToSend = msg.replace("{URL}", uiUrl.text.toString())
            // Reset before each run so a stop from a previous run does not block this one.
            sending = false
            val sendingIndicator = CommonIndicator.show(this, true,
                    { sending = true })
            startSmsSending(phoneNumbers, messageToSend, sendingIndicator, referralInfo)
        }, {})
    }
    /**
     * Runs the send loop, then, only when at least one text went out, reports the full selected
     * number list to the server and shows a result dialog combining the sent count, any reward
     * earned and the per-friend reward, before refreshing referral info and the view.
     */
    private fun startSmsSending(phoneNumbers:List<String>, messageToSend:String, sendingIndicator: CommonIndicator, referralInfo:ReferralInfo) {
        smsSendingTaskLoop(SmsSendingTaskLoopData(), phoneNumbers.iterator(), messageToSend, sendingIndicator) {loopData->
            sendingIndicator.dismiss()
            // isSendingOneMore is set by the loop after each sent text, so a run that sent nothing
            // skips the server report.
            if(loopData.isSendingOneMore) {
                val sendingIndicator = CommonIndicator.show(this, false)
                NexusAddress.getReferred(IdTicketCustomPacket(G.userId,
                        G.ticket, phoneNumbers.toTypedArray()), object:OnResultListener<ReferredResponse> {
                    override fun onResult(response:ReferredResponse) {
                        if(response.error == 0) {
                            val message = StringBuilder()
                            // Plural template when more than one text was sent; {s} becomes the
                            // count.
                            val template = (if(loopData.selectedItemCount>1)
                                getString(R.string.invite_send_sms_messages_result_1)
                            else
                                getString(R.string.invite_send_sms_message_result_1)).replace("{s}", loopData.selectedItemCount.toString())
                            message.append(template)
                            val rewardEarned = response.earned
                            // A positive earned value replaces the cached profile and dispatches
                            // profileInfoEvent so other listeners can refresh.
                            if(rewardEarned>0) {
                                message.append("\n\n")
                                message.append(getString(R.string.invite_send_sms_message_result_2).replace("{s}", GlobalHelper.ratioToPercentInt(rewardEarned).toString()))
                                G.userProfile = response.profile
                                Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileInfoEvent, null)
                            }
                            message.append("\n\n")
                            message.append(getString(R.string.invite_send_sms_message_result_3).replace("{s}", GlobalHelper.ratioToPercentInt(referralInfo.reward).toString()))
                            // The dialog and later view updates are guarded because the activity
                            // may be gone by the time the response arrives.
                            if(!Utils.isInvalid(this@InviteActivity)) OneButtonDialog.showWithMessage(this@InviteActivity, null,
                                    message.toString(), R.string.ok)
                            // Referral info is fetched again so referredPhones includes the
                            // numbers just reported, which updateView then marks as invited.
                            NexusAddress.getReferralInfo(G.session, object: OnResultListener<GetReferralInfoResponse> {
                                override fun onResult(response: GetReferralInfoResponse) {
                                    if(!Utils.isInvalid(this@InviteActivity)) sendingIndicator.dismiss()
                                    if (response.error == 0) {
                                        G.referralInfo = ReferralInfo(response)
                                        if (!Utils.isInvalid(this@InviteActivity)) updateView()
                                    }
                                }
                            }, G.createErrorListener(this@InviteActivity, sendingIndicator))
                        }
                        else sendingIndicator.dismiss()
                    }
                }, G.createErrorListener(this, sendingIndicator))
            }
        }
    }
    /**
     * Sends one number per step, each posted 30 ms later on uiList, and recurses with a new loop
     * data whose count is one higher. When the iterator is exhausted it calls onFinished with the
     * final data; if the indicator becomes invalid or sending turns true, the chain simply stops
     * and onFinished never runs.
     */
    private fun smsSendingTaskLoop(loopData : SmsSendingTaskLoopData, phoneNumbers:Iterator<String>,message:String,indicator:CommonIndicator,onFinished:(SmsSendingTaskLoopData)->Unit) {
        if(Utils.isInvalid(indicator)) return
        if (phoneNumbers.hasNext()) {
            var nextLoopData = loopData
            val phoneNumber = phoneNumbers.next()
            uiList.postDelayed( {
                sendSms(phoneNumber, message)
                nextLoopData = SmsSendingTaskLoopData(true, nextLoopData.selectedItemCount + 1)
                if (!sending && !Utils.isInvalid(indicator)) {
                    // The first {s} gets the count from before this step, the second the total
                    // selectedCount.
                    indicator.setMessageText(getString(R.string.invite_progress_sending_messages).replaceFirst("{s}", loopData.selectedItemCount.toString()).replaceFirst("{s}", selectedCount.toString()))
                    smsSendingTaskLoop( nextLoopData, phoneNumbers,message, indicator, onFinished )
                }
            }, 30)
        } else {
            onFinished(loopData)
        }
    }
    /**
     * If G.referralInfo is missing, requests it (with user id and ticket only for non-guests) and
     * returns, re-entering itself once the response succeeds. Otherwise fills the header data,
     * marks contacts already referred, estimates the reward for the current selection and toggles
     * the URL holder, the send button and the bottom bar.
     */
    fun updateView() {
        val isGuest = G.isGuest()
        val referralInfo = G.referralInfo
        if(referralInfo == null) {
            //  need get referral info before
            NexusAddress.getReferralInfo(IdTicketPacket(if(!isGuest)G.userId else null, if(!isGuest)G.ticket else null), object:OnResultListener<GetReferralInfoResponse> {
                override fun onResult(response: GetReferralInfoResponse) {
                    if (response.error == 0) {
                        G.referralInfo = ReferralInfo(response)
                        if (G.referralInfo != null && !Utils.isInvalid(this@InviteActivity)) updateView()
                    }
                }
            }, null)
            return
        }
        val infos = adapter.infos
        val phoneInfoDatas = infos.filterIsInstance<InvitePhoneInfoInfo>().map { it.mData }
        val referredPhones = referralInfo.referredPhones
        // Per-friend reward as a percent integer; it is both shown and used as the unit reward in
        // the estimate below.
        val r = GlobalHelper.ratioToPercentInt(referralInfo.reward)
        // fill in infoData
        val infoData = (infos[0] as InviteContentInfo).data
        infoData.setSteps(referralInfo.steps)
        infoData.setStepsReward(referralInfo.stepsReward)
        infoData.setRewardGemsPerOneMine(r)
        infoData.setRewardGemsPerOneFriend(GlobalHelper.ratioToPercentInt(referralInfo.rewardFriend))
        infoData.setInvitedNumberCurrent(referredPhones.size)
        infoData.setEmptyPhoneInfos(phoneInfoDatas.isEmpty())
        if(!isGuest) {
            val invtiedNumber = referredPhones.size
            phoneInfoDatas.forEach {
                val refered = referredPhones.firstOrNull { number ->
                    number == it.phoneNumber
                }
                // A contact counts as invited only when its normalized number exactly equals an
                // entry in referredPhones.
                it.isInvited = !refered.isNullOrEmpty()
            }
            val selectedDatas = phoneInfoDatas.filter { it.isSelected }
            selectedCount = selectedDatas.size
            if(selectedCount>0) {
                uiHolderUrl.visibility = View.GONE
                // Selected contacts not yet referred; for example 3 selected with 1 already
                // referred gives 2.
                val newInvitedNumber = selectedDatas.count {
                    referredPhones.none { number ->
                        number == it.phoneNumber
                    }
                }
                infoData.setNumberNewInvited(newInvitedNumber)
                // calculate invitation reward
                var rewardSum = newInvitedNumber * r
                val totalInvitedNumber = invtiedNumber + newInvitedNumber
                val steps = referralInfo.steps
                val stepsReward = referralInfo.stepsReward
                var left = 0
                var foundStep = -1
                // Finds the first step whose range [left, right) holds the current invited count,
                // then adds each step's bonus from there while the new total reaches its
                // threshold. For steps [5,10,20]: invited 3 plus 4 new gives 7, so only the bonus
                // for 5 is added; invited 5 plus 4 gives 9, which reaches neither 10 nor 20, so
                // none is added.
                for(j in steps.indices) {
                    val right = steps[j].toInt()
                    if (foundStep == -1) { // not found yet
                        if (left <= invtiedNumber && right > invtiedNumber) {// find passed step first time
                            foundStep = right
                        }
                    }
                    if (foundStep!=-1) {
                        if (totalInvitedNumber >= right) rewardSum += GlobalHelper.ratioToPercentInt(stepsReward[j])
                        else break
                    }
                    left = right
                }
                val uiSendInvitations = findViewById<TextView>(R.id.uiSendInvitations)
                // Text with a gem icon substituted for {gem} when the estimate is positive, plain
                // text otherwise.
                val spannableString = if (rewardSum>0) GlobalHelper.makeImageSpannable(getString(R.string.send_invitations_message).replace("{s}", rewardSum.toString()), "{gem}", R.drawable.gem_17dp, resources.getDimensionPixelSize(R.dimen.font_size_16dp), 0.75f)
                else getString(R.string.send_invitations_message_no_gems)
                uiSendInvitations.text = spannableString
                uiSendInvitations.visibility = View.VISIBLE
            }
            else {
                // With nothing selected the URL holder returns, except in MODE_FIND.
                uiHolderUrl.visibility = if (mode == MODE_NONE) View.VISIBLE else View.GONE
                uiSendInvitations.visibility = View.GONE
            }

        }
        else {
            uiHolderUrl.visibility = if (mode == MODE_NONE) View.VISIBLE else View.GONE
            uiSendInvitations.visibility = View.GONE
        }
        // The bottom bar is shown only while at least one of its two children is visible.
        uiHolderBottom.visibility = if(uiHolderUrl.visibility == View.VISIBLE || uiSendInvitations.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        uiUrl.text = referralInfo.url.toString()
        adapter.notifyDataSetChanged()
    }

    /**
     * Without the title extra the screen shows a toast and leaves at once. Otherwise it sets up
     * the list with the header item, loads contacts or requests READ_CONTACTS, and calls
     * updateView so referral info is fetched even before contacts are available.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite)
        val title = intent.getStringExtra(EXTRA_KEY_TITLE)
        if(title==null) {
            Toast.makeText(this, "잘못된 경로로 접근 했습니다. \"open\" 함수를 이용하여 접근해주세요", Toast.LENGTH_SHORT).show()
            onBackPressed()
            return
        }
        uiBar.findViewById<TextView>(R.id.uiTitle).text = title
        mode = MODE_NONE
        // Adapter changes such as selection toggles call back into updateView so the reward
        // estimate follows the selection.
        adapter = InviteAdapter(this, {updateView()})
        uiList.adapter = adapter
        uiList.setItemViewCacheSize(9)
        val layoutManager = ExtraLinearLayoutManager(this)
        layoutManager.withExtraLayoutSpace(Utils.dpToPx(360))
        uiList.layoutManager = layoutManager
        adapter.infos.let {
            it.clear()
            it.add(InviteContentInfo(InviteContentData()))
        }
        val requireAuthorities = Utils.getMissingPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS))
        if (requireAuthorities.isEmpty()) loadContacts(savedInstanceState)
        else ActivityCompat.requestPermissions(this, requireAuthorities,
                REQ_CODE_LOAD_CONTACTS)
        updateView()
        uiHolderUrl.setOnClickListener { copyUrl() }
        uiSendInvitations.setOnClickListener { requestSmsPermissions() }
    }
    /**
     * Ignores unknown request codes; for the two known ones, continues only when Utils.isAllZero
     * accepts grantResults and shows a denial toast otherwise.
     */
    override fun onRequestPermissionsResult(requestCode:Int, permissions:Array<String>, grantResults:IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ZLog.d("InviteFragment", "onRequestPermissionsResult : requestCode=$requestCode permissions=$permissions grantResults=$grantResults")
        if (requestCode != REQ_CODE_LOAD_CONTACTS && requestCode != REQ_CODE_MESSAGE_FRIENDS) return
        // Called without a bundle, so contacts are always re-queried after the grant.
        if((requestCode == REQ_CODE_LOAD_CONTACTS && Utils.isAllZero(grantResults)) ) loadContacts()
        else if( requestCode == REQ_CODE_MESSAGE_FRIENDS && Utils.isAllZero(grantResults) ) sendSmsToFriends()
        else Toast.makeText(this, R.string.required_permission_denied, Toast.LENGTH_SHORT).show()
    }
    /**
     * Saves only the phone rows under "datas"; the header item is rebuilt in onCreate, and an
     * empty list saves nothing.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        val phoneInfoDatas = adapter.infos.filterIsInstance<InvitePhoneInfoInfo>().map { it.mData }
        if(phoneInfoDatas.isNotEmpty()) savedInstanceState.putParcelable("datas", Parcels.wrap(phoneInfoDatas))
    }
}
