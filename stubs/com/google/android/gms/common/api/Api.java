// Stand-in for Google sign-in (a sign-in service, not rebuilt here): lets the app's code run.
package com.google.android.gms.common.api;

public final class Api<O> {
}
