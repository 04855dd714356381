// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth), a sign-in service: no server.
// A Google credential signs in when its ID token is one the Google Sign-In stand-in issued; the user is that
// Google account (uid = account id).
package com.google.firebase.auth;

import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /**
     * Held only in memory, so a new process starts signed out; Firebase restores the last user.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String[] claims = null; // id, email, name, as GoogleSignInAccount.getIdToken() puts them
        String token = credential.idToken;
        if (token != null && token.startsWith("gsi.")) {
            try {
                claims = new String(Base64.decode(token.substring(4), Base64.URL_SAFE), StandardCharsets.UTF_8).split("\n", 3);
            } catch (IllegalArgumentException notIssued) {
                // falls through to the failure below
            }
        }
        if (claims == null || claims.length < 3 || claims[0].isEmpty()) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed or has expired."));
        }
        FirebaseUser user = new FirebaseUser(claims[0], claims[2].isEmpty() ? null : claims[2], claims[1].isEmpty() ? null : claims[1]);
        currentUser = user;
        // Returns an already completed Task; Firebase completes only after its server verifies the
        // credential.
        return Tasks.forResult(() -> user);
    }
}
