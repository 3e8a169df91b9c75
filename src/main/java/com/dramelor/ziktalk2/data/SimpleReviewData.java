/*
 * Serializable pair of a float rating and a text, exposed only through getters with no setters
 * here.
 */
package com.dramelor.ziktalk2.data;

import java.io.Serializable;

public final class SimpleReviewData implements Serializable {
    private float rating;
    private String text;

    public final float getRating() {
        return this.rating;
    }

    public final String getText() {
        return this.text;
    }
}
