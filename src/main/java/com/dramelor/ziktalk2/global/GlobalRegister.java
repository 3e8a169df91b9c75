package com.dramelor.ziktalk2.global;

import android.app.Activity;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.ui.home.HomeActivity;

public final class GlobalRegister {
    public static final GlobalRegister INSTANCE = new GlobalRegister();

    private GlobalRegister() {

    }

    /**
     * A null activity skips both steps. Otherwise HomeActivity starts before
     * G.onLoginCompleted() runs.
     */
    public final void register(Activity activity) {
        if (activity != null) {
            HomeActivity.Companion.startHome(activity, true);
            G.onLoginCompleted();
        }
    }
}
