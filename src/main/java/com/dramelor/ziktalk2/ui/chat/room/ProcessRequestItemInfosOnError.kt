/*
 * Runs the given callback when a Realm transaction fails, without passing on the error.
 */
package com.dramelor.ziktalk2.ui.chat.room

import io.realm.Realm

internal class ProcessRequestItemInfosOnError(private val callback: () -> Unit) :
    Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        callback()
    }
}
