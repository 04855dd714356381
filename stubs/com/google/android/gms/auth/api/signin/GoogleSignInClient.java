// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Sign-In, a sign-in service).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** Nothing on this machine answers it; whoever plays the sign-in screen returns GoogleSignInAccount.toResultIntent(...). */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
