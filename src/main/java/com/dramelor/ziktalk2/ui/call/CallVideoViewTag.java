/*
 * Pairs the publisher and subscriber video views with the tags "pv" and "sv", returned by
 * getValue.
 */
package com.dramelor.ziktalk2.ui.call;

public enum CallVideoViewTag {
    PUBLISHER("pv"),
    SUBSCRIBER("sv");

    private final String value;

    CallVideoViewTag(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
