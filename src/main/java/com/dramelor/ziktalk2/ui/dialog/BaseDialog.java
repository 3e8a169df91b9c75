/*
 * Sets up the common window for the app's dialogs: light full-screen theme, no title bar,
 * transparent background and a shared window animation. The title feature is requested in the
 * constructor, so it is in place before subclasses call setContentView in onCreate.
 */
package com.dramelor.ziktalk2.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.dramelor.ziktalk2.R;

import java.util.Objects;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, android.R.style.Theme_Light);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.DialogBaseAnimation;
    }
}
