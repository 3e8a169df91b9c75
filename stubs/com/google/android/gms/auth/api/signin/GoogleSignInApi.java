// Stand-in for Google sign-in (a sign-in service, not rebuilt here): lets the app's code run.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The sign-in screen is Google's: its intent opens nothing here. The chosen account comes back
 * in the result intent's extras (idToken, id, displayName, email); a result without an id token
 * is a failed sign-in.
 */
public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data.getStringExtra("idToken");
        if (idToken == null) return new GoogleSignInResult(null);
        return new GoogleSignInResult(new GoogleSignInAccount(idToken, data.getStringExtra("id"),
                data.getStringExtra("displayName"), data.getStringExtra("email")));
    }
}
