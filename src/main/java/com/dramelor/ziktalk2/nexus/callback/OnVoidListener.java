/*
 * Used by NexusNew.checkAvailability to report a successful health check.
 */
package com.dramelor.ziktalk2.nexus.callback;

/**
 * Told that something finished; it carries no value.
 */
public interface OnVoidListener {
    void onCompleted();
}
