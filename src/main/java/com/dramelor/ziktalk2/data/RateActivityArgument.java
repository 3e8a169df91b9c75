/*
 * Serializable holder of five values, each kept in a private field behind a plain getter and
 * setter that does no checking.
 */
package com.dramelor.ziktalk2.data;

import java.io.Serializable;

public final class RateActivityArgument implements Serializable {
    private String id;
    /**
     * SimpleReviewData is itself Serializable, so this field serializes along with the rest.
     */
    private SimpleReviewData data;
    private String sessionId;
    /**
     * type is a primitive int, so it reads 0 until setType is called, while the String and data
     * fields read null.
     */
    private int type;

    private String name;

    public final String getId() {
        return id;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    public final SimpleReviewData getData() {
        return data;
    }

    public final void setData(final SimpleReviewData data) {
        this.data = data;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public final int getType() {
        return type;
    }

    public final void setType(final int type) {
        this.type = type;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }
}
