/*
 * Abstract Glide bitmap target that passes itself to ReferenceKeeper.retain when constructed and
 * to ReferenceKeeper.release in release. Callers decide when to call release.
 */
package com.dramelor.ziktalk2.ui.reusable;

import android.graphics.Bitmap;

import com.dramelor.ziktalk2.andre.ReferenceKeeper;

import com.bumptech.glide.request.target.SimpleTarget;

public abstract class GlideStrongTarget extends SimpleTarget<Bitmap> {

    public GlideStrongTarget() {
        super();
        ReferenceKeeper.INSTANCE.retain(this);
    }

    public final void release() {
        ReferenceKeeper.INSTANCE.release(this);
    }
}
