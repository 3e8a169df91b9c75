// Stand-in for Google sign-in (a sign-in service, not rebuilt here): lets the app's code run.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken, id, displayName, email;

    public GoogleSignInAccount(String idToken, String id, String displayName, String email) {
        this.idToken = idToken;
        this.id = id;
        this.displayName = displayName;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
