/*
 * Holds shared profile helpers: a listener for profile-update responses and the flow that follows
 * or unfollows another user. switchToFollow checks the target and shows a confirmation dialog. On
 * confirmation, callFollow or callUnFollow sends the request, changes the target's follower count
 * and flag bit, updates its online-push subscription and caches, and refreshes people lists
 * through updateSelfAfterFollowSwitched. Following also posts a reward transaction and only
 * completes when that transaction succeeds. User id, ticket, current profile and cache manager
 * come from the global G, and outcomes go back through completeListener, cancelListener or
 * errorListener.
 */
package com.dramelor.ziktalk2.global

import android.app.Activity
import android.widget.Toast
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.IdTicketOtherIdCustomPacket
import com.dramelor.ziktalk2.data.IdTicketOtherIdPacket
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.data.newapi.RewardType
import com.dramelor.ziktalk2.data.newapi.UserTransactionRequestDto
import com.dramelor.ziktalk2.data.newapi.UserTransactionResponseDto
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.apiImpl.NexusNew
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents
import com.dramelor.ziktalk2.ui.feed.dialog.AddFriendDialog
import com.dramelor.ziktalk2.ui.feed.dialog.UnFollowDialog
import com.dramelor.ziktalk2.ui.people.deprecated.PeopleFragment
import com.dramelor.ziktalk2.ui.people.filter.PeopleFilterOnlineFragment
import com.dramelor.ziktalk2.ui.profileEdit.ProfileEditCheck
import com.dramelor.ziktalk2.ui.view.snackbar.ZikSnackBar
import com.google.gson.Gson
import java.util.TimeZone

object GlobalProfile {

    private const val TAG = "GlobalProfile"

    var profileEditCheck = ProfileEditCheck()
        private set

    /**
     * Builds a listener for a profile-update response. The indicator is dismissed first so it
     * closes on both success and error, and complete runs last in both cases, after the activity
     * may already be finishing.
     */
    fun getUpdateHandler(
        activity: Activity?,
        indicator: CommonIndicator,
        complete: ((UserProfileDataResponse) -> Unit)? = null
    ): OnResultListener<UserProfileDataResponse> {
        return object : OnResultListener<UserProfileDataResponse> {
            override fun onResult(packet: UserProfileDataResponse) {
                indicator.dismiss()
                if (packet.error == 0) {
                    // On error 0 the returned profile is parsed and becomes the global current
                    // profile; a response without a profile sets G.userProfile to null. Listeners
                    // of profileEditEvent are then notified with no payload.
                    packet.profile?.parse()
                    G.userProfile = packet.profile
                    Couple.getInstance().dispatch(CoupleEvents.INSTANCE.profileEditEvent, null)
                    Toast.makeText(G.context, R.string.update_success, Toast.LENGTH_LONG)
                        .show()
                    // The activity is finished only while it is still alive, so a late response
                    // does not act on a destroyed screen.
                    if (!Utils.isDestroyedOrDetached(activity)) {
                        activity?.finish()
                    }
                } else {
                    G.showError(
                        activity,
                        "update intro error: ${packet.error}"
                    )
                }
                complete?.invoke(packet)
            }
        }
    }

    /**
     * Toggles whether the current user follows item, after a confirmation dialog.
     */
    fun switchToFollow(
        activity: Activity,
        item: UserProfileData?,
        completeListener: () -> Unit,
        cancelListener: () -> Unit,
        errorListener: (message: String) -> Unit
    ) {
        // A null item, a missing id or the user's own profile ends the call with no dialog and no
        // listener invoked.
        if (item == null) return
        val itemId = item.id ?: return
        val myId = G.userId
        if (itemId == myId) return
        // flagImFollowing picks the direction: not following opens the add dialog, following opens
        // the unfollow dialog, and cancelling either dialog calls cancelListener.
        if (!item.flagImFollowing()) {
            // The packet captures G.ticket when the dialog opens and is later reused to build the
            // reward transaction.
            val packet = IdTicketOtherIdPacket(myId, G.ticket, itemId)
            AddFriendDialog.createAndShow(
                activity,
                OnVoidListener {
                    callFollow(
                        activity,
                        packet,
                        itemId,
                        item,
                        myId,
                        completeListener,
                        cancelListener,
                        errorListener
                    )
                },
                OnVoidListener { cancelListener() }
            )
        } else {
            UnFollowDialog.createAndShow(
                activity,
                OnVoidListener { callUnFollow(myId, itemId, item, completeListener, cancelListener) },
                OnVoidListener { cancelListener() })
        }
    }

    private fun callFollow(
        activity: Activity,
        packet: IdTicketOtherIdPacket,
        itemId: String,
        item: UserProfileData,
        myId: String,
        completeListener: () -> Unit,
        cancelListener: () -> Unit,
        errorListener: (message: String) -> Unit
    ) {
        val myProfile = G.userProfile
        // With no loaded own profile, or when it is flagged as blacked, nothing is sent and only
        // the restricted-account snackbar is shown; no listener is called.
        if (myProfile != null && !myProfile.flagBlacked()) {

            // The response of this first request is not inspected: any success callback goes on to
            // post the FOLLOW reward transaction, while a failure cancels.
            NexusAddress.sendOtherIdRequest(IdTicketOtherIdPacket(myId, G.ticket, itemId),
                OnResultListener { response ->
                    val transactionRequestDto = UserTransactionRequestDto(
                        packet.id,
                        packet.ticket,
                        packet.otherId,
                        RewardType.FOLLOW.type,
                        TimeZone.getDefault().displayName
                    )

                    // The follow counts as complete only when the transaction result is true; a
                    // false or null result cancels.
                    NexusNew.postTransaction(transactionRequestDto,
                        OnResultListener { response: UserTransactionResponseDto ->
                            if (response.result == true) {
                                // The cost comes from the reward type of the sent request, falling
                                // back to -100 when it is null; the snackbar shows it only when it
                                // is above zero.
                                val spentCash = RewardType.of(
                                    transactionRequestDto.reward_type ?: -100
                                ).zikAmount
                                if (spentCash > 0) {
                                    ZikSnackBar.showSpentZik(
                                        activity,
                                        spentCash.toString()
                                    )
                                }
                                item.numFollowers = item.numFollowers + 1

                                // Setting bit 0 marks the item as followed, e.g. flags 4 becomes 5
                                // and 5 stays 5; the follower count grows by one, e.g. 10 to 11.
                                item.flags = item.flags or 1L
                                // Subscription value 1 turns online push on; receiveOnlinePush
                                // changes only on error 0, but the caches are refreshed with the
                                // item either way.
                                NexusAddress.updateSubscriptionInteger(
                                    IdTicketOtherIdCustomPacket(
                                        myId,
                                        G.ticket,
                                        itemId,
                                        1
                                    ),
                                    OnResultListener { packet ->
                                        if (packet.error == 0) {
                                            item.receiveOnlinePush = 1
                                        }
                                        G.cacheManager.updateProfileCaches(item, true)
                                    },
                                    OnResultListener {
                                        G.showError(
                                            activity,
                                            R.string.connection_problem
                                        )
                                    })
                                // These run at once, without waiting for the subscription update
                                // above to answer.
                                updateSelfAfterFollowSwitched(myId, itemId)
                                completeListener()
                            } else {
                                // Only error code 106 reaches errorListener, with the server
                                // message or a fixed fallback text; every false result is logged
                                // and then cancelled.
                                if (response.err_code == 106) {
                                    errorListener(response.err_msg ?: "잔액 부족")
                                }
                                ZLog.e(TAG, "error : ${Gson().toJson(response)}")
                                cancelListener()
                            }
                        },
                        OnResultListener { t ->
                            ZLog.e(TAG, "error : ${t.message}")
                            cancelListener()
                        }
                    )

                },
                OnResultListener { t ->
                    ZLog.e(TAG, "error : ${t.message}")
                    cancelListener()
                })


        } else {
            ZikSnackBar.showAccountRestricted(activity)
        }
    }

    private fun callUnFollow(
        myId: String,
        itemId: String,
        item: UserProfileData,
        completeListener: () -> Unit,
        cancelListener: () -> Unit
    ) {
        // Sends the unfollow request; a nonzero error cancels before any local change is made.
        NexusAddress.sendTicketOtherId(
            IdTicketOtherIdPacket(myId, G.ticket, itemId),
            OnResultListener { packet ->
                if (packet.error != 0) {
                    ZLog.e(TAG, "switchToFollow error 02")
                    cancelListener()
                    return@OnResultListener
                }
                // XOR flips bit 0, so a followed item with flags 5 becomes 4; the follower count
                // drops by one, e.g. 11 to 10.
                item.numFollowers--
                item.flags = item.flags xor 1L
                // Online push is set to G.onlinePushOff; a failure here is only logged and does
                // not stop the unfollow, which still completes below.
                NexusAddress.updateSubscriptionInteger(
                    IdTicketOtherIdCustomPacket(
                        myId,
                        G.ticket,
                        itemId,
                        G.onlinePushOff
                    ),
                    OnResultListener { packet ->
                        if (packet.error == 0) {
                            item.receiveOnlinePush =
                                G.onlinePushOff
                        }
                        G.cacheManager.updateProfileCaches(item, true)
                    },
                    { t -> ZLog.e(TAG, "switchToFollow error 01 : ${t.message}") })
                updateSelfAfterFollowSwitched(myId, itemId)
                completeListener()
            },
            { t ->
                ZLog.e(TAG, "switchToFollow error 03 : ${t.message}")
                cancelListener()
            })
    }

    /**
     * Refreshes lists after a follow change by fetching the target's profile. When it is found,
     * the profile is removed from the people list and the online filter list scrolls to it, each
     * only if that fragment is still referenced.
     */
    private fun updateSelfAfterFollowSwitched(
        myId: String,
        itemId: String
    ) {
        Nexus.getUserProfileCache(myId)
        GlobalHelper.fetchUserProfile(itemId, { item ->
            if (null != item) {
                // item.id!! throws if the fetched profile has no id.
                PeopleFragment.instanceRef.get()?.removeUser(item.id!!)
                PeopleFilterOnlineFragment.getInstanceRef().get()?.scrollToUser(
                    item.id!!
                )
            }
        }, null)
    }
}
