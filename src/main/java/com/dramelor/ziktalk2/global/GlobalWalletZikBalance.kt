/*
 * Caches the user's wallet balance and batches requests for it. Each caller queues a callback, and
 * a server call starts only when none is marked in progress. A successful response updates the
 * cached value and answers every queued callback at once. After a failure the callbacks stay
 * queued until a later success answers them.
 */
package com.dramelor.ziktalk2.global

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.newapi.UserBalanceResponseDto
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import java.util.Date

class GlobalWalletZikBalance {
    companion object {
        private val TAG = "GlobalWalletZikBalance"
        private val lock = Object()
    }

    private var fetching = false
    private var balance = 0.0
    private val pendingCallbacks = ArrayList<(Double) -> Unit>()
    /**
     * Starts at -1000 so the first request always fetches: with the clock at 5000, |5000 -
     * (-1000)| = 6000 ≥ 100. It changes only on success, so a failed fetch never makes the cache
     * count as fresh.
     */
    private var lastFetchTime: Long = -1000

    fun requestBalance(forceRefresh: Boolean = false, callback: (Double) -> Unit) {
        // A balance fetched less than 100 ms ago is returned directly unless a refresh is forced
        if (forceRefresh || (Math.abs(Date().time - lastFetchTime) >= 100)) {
            synchronized(lock) {
                pendingCallbacks.add(callback)
            }

            // A call arriving while a fetch is in progress only adds its callback, and the
            // response already on its way answers it too.
            if (!fetching) {
                fetching = true
                val errorListener = object : OnResultListener<Throwable> {
                    override fun onResult(error: Throwable) {
                        fetching = false
                        ZLog.e(TAG, "Nexus.balanceApiCall error", error)
                    }
                }
                Nexus.balanceApiCall(G.userId, G.ticket, object : OnResultListener<UserBalanceResponseDto> {
                    override fun onResult(dto: UserBalanceResponseDto) {
                        if (dto.err_code == 0) {
                            fetching = false
                            balance = dto.balance
                            lastFetchTime = Date().time

                            synchronized(lock) {
                                // The list is copied and cleared before the callbacks run, so a
                                // callback that calls requestBalance again adds to the emptied
                                // list, not the one being iterated.
                                val callbacks = ArrayList(pendingCallbacks)
                                pendingCallbacks.clear()
                                callbacks.forEach {
                                    it.invoke(balance)
                                }
                            }
                        }
                        else {
                            fetching = false
                            ZLog.e(TAG, "Nexus.balanceApiCall error : ${dto.err_code}")
                        }
                    }
                }, errorListener)
            }
        }
        else {
            callback.invoke(balance)
        }
    }
}
