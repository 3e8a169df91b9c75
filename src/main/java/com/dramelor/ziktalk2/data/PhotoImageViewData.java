/*
 * Holds seventeen independent position, pivot, rotation and zoom values behind plain getters and
 * setters, with no arithmetic between them. The class is Serializable, so all seventeen private
 * fields are included when an instance is serialized. Callers have to keep the related values
 * consistent themselves, because setting one value never updates another.
 */
package com.dramelor.ziktalk2.data;

import java.io.Serializable;

public final class PhotoImageViewData implements Serializable {
    /**
     * Every field starts at 0, except the two zoom scales, which the initializer block sets.
     */
    private float mAnchorPosX;
    private float mAnchorPosY;
    private float mCurrentPosX;
    private float mCurrentPosY;
    private float mOldZoomDistance;
    private float mPivotX;
    private float mPivotY;
    private float mPosX;
    private float mPosY;
    /**
     * mRotationDegree is a float and mRotationIntDegree is a separate int. No setter derives one
     * from the other, so setting one leaves the other unchanged.
     */
    private float mRotationDegree;
    private int mRotationIntDegree;
    /**
     * These saved fields and their current-position counterparts are stored separately, and
     * nothing here copies values between them.
     */
    private float mSavedPosX;
    private float mSavedPosY;
    private float mSavedZoomMidPointX;
    private float mSavedZoomMidPointY;
    private float mZoomScale;
    private float mSavedZoomScale;

    {
        // Both scales start at 1.0 rather than 0, so a new instance reads back as an unscaled
        // state. A caller that multiplies by a scale of 0 would collapse the values to zero.
        mZoomScale = 1.0f;
        mSavedZoomScale = 1.0f;
    }

    public final float getMAnchorPosX() {
        return mAnchorPosX;
    }

    public final float getMAnchorPosY() {
        return mAnchorPosY;
    }

    public final float getMCurrentPosX() {
        return mCurrentPosX;
    }

    public final float getMCurrentPosY() {
        return mCurrentPosY;
    }

    public final float getMOldZoomDistance() {
        return mOldZoomDistance;
    }

    public final float getMPivotX() {
        return mPivotX;
    }

    public final float getMPivotY() {
        return mPivotY;
    }

    public final float getMPosX() {
        return mPosX;
    }

    public final float getMPosY() {
        return mPosY;
    }

    public final float getMRotationDegree() {
        return mRotationDegree;
    }

    public final int getMRotationIntDegree() {
        return mRotationIntDegree;
    }

    public final float getMSavedPosX() {
        return mSavedPosX;
    }

    public final float getMSavedPosY() {
        return mSavedPosY;
    }

    public final float getMSavedZoomMidPointX() {
        return mSavedZoomMidPointX;
    }

    public final float getMSavedZoomMidPointY() {
        return mSavedZoomMidPointY;
    }

    /**
     * Returns the value stored by setMSavedZoomScale, or 1.0 if that setter was never called.
     */
    public final float getMSavedZoomScale() {
        return mSavedZoomScale;
    }

    public final float getMZoomScale() {
        return mZoomScale;
    }

    public final void setMAnchorPosX(float value) {
        mAnchorPosX = value;
    }

    public final void setMAnchorPosY(float value) {
        mAnchorPosY = value;
    }

    public final void setMCurrentPosX(float value) {
        mCurrentPosX = value;
    }

    public final void setMCurrentPosY(float value) {
        mCurrentPosY = value;
    }

    public final void setMOldZoomDistance(float value) {
        mOldZoomDistance = value;
    }

    public final void setMPivotX(float value) {
        mPivotX = value;
    }

    public final void setMPivotY(float value) {
        mPivotY = value;
    }

    public final void setMPosX(float value) {
        mPosX = value;
    }

    public final void setMPosY(float value) {
        mPosY = value;
    }

    /**
     * Stores the value as given. No range is enforced, so negative values, values over 360 and NaN
     * are all kept unchanged.
     */
    public final void setMRotationDegree(float value) {
        mRotationDegree = value;
    }

    public final void setMRotationIntDegree(int value) {
        mRotationIntDegree = value;
    }

    public final void setMSavedPosX(float value) {
        mSavedPosX = value;
    }

    public final void setMSavedPosY(float value) {
        mSavedPosY = value;
    }

    public final void setMSavedZoomMidPointX(float value) {
        mSavedZoomMidPointX = value;
    }

    public final void setMSavedZoomMidPointY(float value) {
        mSavedZoomMidPointY = value;
    }

    /**
     * No check is made, so a scale of 0 or a negative scale is stored as passed.
     */
    public final void setMSavedZoomScale(float value) {
        mSavedZoomScale = value;
    }

    public final void setMZoomScale(float value) {
        mZoomScale = value;
    }
}
