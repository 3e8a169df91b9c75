/*
 * One-method callback that NexusNew uses for response bodies and failures alike.
 */
package com.dramelor.ziktalk2.nexus.callback;

/**
 * Receives the result of an asynchronous call: a server response, or the Throwable of a failure.
 */
public interface OnResultListener<T> {
    void onResult(T result);
}
