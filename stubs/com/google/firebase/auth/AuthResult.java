// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication, a sign-in service).
package com.google.firebase.auth;

/**
 * Only getUser(); Firebase's also has getAdditionalUserInfo() and getCredential().
 */
public interface AuthResult {
    FirebaseUser getUser();
}
