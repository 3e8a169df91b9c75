// Stand-in for Google sign-in (a sign-in service, not rebuilt here): lets the app's code run.
package com.google.android.gms.auth.api.signin;

/** No account is kept on this machine, so signing out has nothing to clear. */
public class GoogleSignInClient {
    public void signOut() {
    }
}
