// Stand-in for Firebase Instance ID (Google's push service, not reachable here): a push token made once per install.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.dramelor.ziktalk2.G;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The token is made on first use and kept in the app's own preferences file for later runs. */
    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences preferences = G.getContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            // The token is a random UUID made on the device, unlike Firebase, which gets its token
            // from its servers.
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return new Task<>(new InstanceIdResult(token), null);
    }
}
