// Stand-in for OpenTok's OpentokError (a video-call service's SDK).
package com.opentok.android;

/**
 * Only SessionDisconnected exists here, and no message; OpenTok's errors carry many codes and a
 * message.
 */
public class OpentokError {
    public enum Domain { SessionErrorDomain, PublisherErrorDomain, SubscriberErrorDomain }
    public enum ErrorCode { SessionDisconnected }

    private final Domain domain;
    private final ErrorCode code;

    public OpentokError(Domain domain, ErrorCode code) {
        this.domain = domain;
        this.code = code;
    }

    public Domain getErrorDomain() { return domain; }
    public ErrorCode getErrorCode() { return code; }
}
