/*
 * Serializable holder of four values, an id, a type, a rating and a review count, each set and
 * read through plain accessors without checks.
 */
package com.dramelor.ziktalk2.data;

import java.io.Serializable;

public final class ReviewActivityArgument implements Serializable{
    private String id;
    /**
     * numReviews and rating are boxed, so unlike type they stay null until set, and unboxing a
     * null one throws NullPointerException.
     */
    private Integer numReviews;
    private Double rating;
    private int type;

    public final void setId(final String id) {
        this.id = id;
    }

    public final void setStart(final int it) {

    }

    public final void setEnd(final int it) {

    }

    public final void setType(final int type) {
        this.type = type;
    }

    public final void setRating(final Double rating) {
        this.rating = rating;
    }

    public final void setNumReviews(final Integer numReviews) {
        this.numReviews = numReviews;
    }

    public final String getId() {
        return this.id;
    }

    public final int getType() {
        return this.type;
    }

    public final Integer getNumReviews() {
        return this.numReviews;
    }

    public final Double getRating() {
        return this.rating;
    }
}
