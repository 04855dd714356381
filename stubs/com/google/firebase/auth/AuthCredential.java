// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Authentication, a sign-in service).
package com.google.firebase.auth;

/**
 * Concrete and without getProvider(), unlike Firebase's abstract class.
 */
public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
