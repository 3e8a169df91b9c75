/*
 * Names the kinds of call signal and pairs each with the string getValue returns, for example
 * "lpc" for LESSON_PAGE_CHANGE.
 */
package com.dramelor.ziktalk2.ui.call;

public enum CallSignalType {
    CHAT("chat"),
    VIDEO("video"),
    AUDIO("audio"),
    REQ_VIDEO("req_video"),
    REQ_VIDEO_ACCEPT("req_video_accept"),
    REQ_VIDEO_DECLINE("req_video_decline"),
    LESSON_START("ls"),
    LESSON_END("le"),
    LESSON_PAGE_CHANGE("lpc");

    private final String value;

    CallSignalType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
