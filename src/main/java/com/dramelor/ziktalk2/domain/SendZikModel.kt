/*
 * Sends a token transfer from the current user's wallet to another address, and checks addresses,
 * reporting outcomes through callbacks instead of return values. sendZik first checks the cached
 * user profile. It then waits for GlobalWallet to supply the sender address before it builds the
 * pending-transfer request, so its result always arrives asynchronously. verifyId rejects blank
 * inputs locally and asks the server only when both are present.
 */
package com.dramelor.ziktalk2.domain

import android.app.Activity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.newapi.UserPendingMainTokenRequestDto
import com.dramelor.ziktalk2.data.newapi.UserPendingMainTokenResponseDto
import com.dramelor.ziktalk2.data.newapi.UserValidateAddressResponseDto
import com.dramelor.ziktalk2.global.GlobalWallet
import com.dramelor.ziktalk2.nexus.apiImpl.NexusNew
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener
import com.dramelor.ziktalk2.ui.view.snackbar.ZikSnackBar
import org.apache.commons.lang3.StringUtils

class SendZikModel {
    /**
     * sendZik reports SUCCEED when the server confirms the transfer, and RETRY for both refusals
     * and failures.
     */
    enum class SendResult {
        SUCCEED,
        RETRY,
        REPORT
    }

    private val tag: String

    init {
        tag = "SendZikModel"
    }

    fun acknowledge(id: String, zikCount: Int, result: OnVoidListener) {
        // Completes synchronously on the caller's thread, before acknowledge returns, without any
        // network call.
        result.onCompleted() // TODO 왜 async 안 할까?
    }

    fun sendZik(activity: Activity, toWallet: String, zikCount: Int, result: OnResultListener<SendResult>) {
        val userProfileData = G.userProfile
        // A missing profile is handled like a blacklisted one: the restriction snackbar is shown
        // and the method returns before any wallet lookup or request.
        if (userProfileData == null || userProfileData.flagBlacked()) { ZikSnackBar.showAccountRestricted(activity);return }

        GlobalWallet.getInstance().walletAddress { walletAddress ->
            run {
                val _id = G.userId
                val email = G.ticket
                val from_wallet = walletAddress
                val to_wallet = toWallet
                val amount = zikCount

                NexusNew.getPendingMainToken(UserPendingMainTokenRequestDto(_id, email, from_wallet, to_wallet, amount), object : OnResultListener<UserPendingMainTokenResponseDto> {
                    override fun onResult(ret: UserPendingMainTokenResponseDto) {
                        // The result is compared with true, so both false and null from the server
                        // map to RETRY.
                        if (ret.result == true) {
                            result.onResult(SendResult.SUCCEED)
                        } else {
                            result.onResult(SendResult.RETRY)
                        }
                    }
                }, object : OnResultListener<Throwable> {
                    override fun onResult(ret: Throwable) {
                        // A null exception message is logged as the text "null". Transport errors
                        // are reported as RETRY, the same as a refused transfer.
                        ZLog.d(tag, ret.message.toString())
                        result.onResult(SendResult.RETRY)
                    }
                })
            }
        }
    }

    fun verifyId(id: String, ticket: String, result: OnResultListener<Boolean>)
    {
        // Blank includes empty and whitespace-only strings, so an id of " " yields false here
        // without a server call.
        if (StringUtils.isBlank(id)) {
            result.onResult(false)
            return
        }
        if (StringUtils.isBlank(ticket)) {
            result.onResult(false)
            return
        }
        // TODO 여기서 에러나면 어떻게?
        NexusNew.validateAddress(id, ticket, object : OnResultListener<UserValidateAddressResponseDto> {
            override fun onResult(ret: UserValidateAddressResponseDto) {
                if (ret.result == true) { result.onResult(true) }
                else { result.onResult(false) }
            }
        }, object : OnResultListener<Throwable> {
            override fun onResult(ret: Throwable) {
                ZLog.d(tag, ret.message.toString())
            }
        })
    } // func verifyId
}
