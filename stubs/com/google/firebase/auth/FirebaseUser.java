// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication, a sign-in service).
package com.google.firebase.auth;

import android.net.Uri;

/**
 * Concrete here; Firebase's FirebaseUser is abstract with many more methods.
 */
public class FirebaseUser {
    private final String uid, displayName, email;

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** Accounts from the sign-in stand-in carry no photo. */
    public Uri getPhotoUrl() {
        return null;
    }
}
