// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Sign-In, a sign-in service).
// Its ID token carries the account (id, email, name) so the Firebase Auth stand-in can sign it in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;
import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {
    private final String id, email, displayName;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    /** The result Intent a Google sign-in screen returns for this account. */
    public static Intent toResultIntent(String id, String email, String displayName) {
        return new Intent().putExtra("id", id).putExtra("email", email).putExtra("displayName", displayName);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        // Builds an unsigned "gsi." token from the account's fields, whereas a real Google ID
        // token is a signed JWT.
        String claims = id + "\n" + (email == null ? "" : email) + "\n" + (displayName == null ? "" : displayName);
        return "gsi." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
