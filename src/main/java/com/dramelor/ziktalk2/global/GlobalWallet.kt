/*
 * Caches the user's swap and wallet addresses in a singleton, fetching both from the server on the
 * first request for either. Both getters store whatever the server returns but call back only when
 * the response's result is true. A failed request is only logged, and the callback never runs.
 */
package com.dramelor.ziktalk2.global

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.newapi.UserMainAddressResponseDto
import com.dramelor.ziktalk2.nexus.apiImpl.NexusNew
import com.dramelor.ziktalk2.nexus.callback.OnResultListener

class GlobalWallet private constructor() {

    var swapAddress = ""
    var walletAddress = ""

    /**
     * A cached non-empty address is passed back synchronously; otherwise the callback runs later,
     * and walletAddress is filled too, so a following walletAddress call needs no request.
     */
    fun swapWalletAddress(address: (String)->Unit) {
        if(swapAddress != "") {
            address(swapAddress)
            return
        }

        NexusNew.getUserMainAddress(G.userId, G.ticket,
            object : OnResultListener<UserMainAddressResponseDto> {
                override fun onResult(data: UserMainAddressResponseDto) {
                    swapAddress = data.swap_address ?: ""
                    walletAddress = data.wallet_address ?: ""
                    if(data.result == true)
                        address(swapAddress)
                }
            },
            object : OnResultListener<Throwable> {
                override fun onResult(error: Throwable) {
                    ZLog.e("GlobalWallet", error.message)
                }
            }
        )
    }

    fun walletAddress(address: (String)->Unit) {
        if(walletAddress != "") {
            address(walletAddress)
            return
        }

        NexusNew.getUserMainAddress(G.userId, G.ticket,
            object : OnResultListener<UserMainAddressResponseDto> {
                override fun onResult(data: UserMainAddressResponseDto) {
                    swapAddress = data.swap_address ?: ""
                    walletAddress = data.wallet_address ?: ""
                    if(data.result == true)
                        address(walletAddress)
                }
            },
            object : OnResultListener<Throwable> {
                override fun onResult(error: Throwable) {
                    ZLog.e("GlobalWallet", error.message)
                }
            }
        )
    }

    /**
     * Created with each GlobalWallet, so forgetting instance also gives the next user a fresh
     * balance holder.
     */
    val zikBalance = GlobalWalletZikBalance()

    companion object {

        /** Forgotten on logout, so the next user's addresses and balance are fetched anew. */
        internal var instance: GlobalWallet? = null
        private val lock = Any()

        // Locks on every call, so concurrent first calls still share one instance.
        fun getInstance(): GlobalWallet {
            synchronized(lock) {
                if (instance == null) {
                    instance = GlobalWallet()
                }
                return instance!!
            }
        }
    }

}
