/*
 * Serializable holder of a scale, an integer rotation and four focus floats. Each has a plain
 * getter and setter that stores the value without checking it.
 */
package com.dramelor.ziktalk2.data;

import java.io.Serializable;

public final class ImageFreeSizeEditViewData implements Serializable {
    /**
     * Starts at 1.0f, while the rotation and the four focus values start at 0.
     */
    private float mScale = 1.0f;

    private int mRotationIntDegree;
    /**
     * No relation among mFocusL, mFocusT, mFocusR and mFocusB is enforced here.
     */
    private float mFocusL,mFocusT, mFocusR, mFocusB;

    public final float getMFocusB() {
        return mFocusB;
    }

    public final float getMFocusL() {
        return mFocusL;
    }

    public final float getMFocusR() {
        return mFocusR;
    }

    public final float getMFocusT() {
        return mFocusT;
    }

    public final int getMRotationIntDegree() {
        return mRotationIntDegree;
    }

    public final float getMScale() {
        return mScale;
    }

    public final void setMFocusB(float focusB) {
        mFocusB = focusB;
    }

    public final void setMFocusL(float focusL) {
        mFocusL = focusL;
    }

    public final void setMFocusR(float focusR) {
        mFocusR = focusR;
    }

    public final void setMFocusT(float focusT) {
        mFocusT = focusT;
    }

    public final void setMRotationIntDegree(int rotationIntDegree) {
        mRotationIntDegree = rotationIntDegree;
    }

    public final void setMScale(float scale) {
        mScale = scale;
    }
}
