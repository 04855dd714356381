// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In, a sign-in service): reads
// the account from the sign-in screen's result Intent (see GoogleSignInAccount.toResultIntent).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Reads the account from plain extras, whereas the library parses a Play services sign-in
        // result.
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null || id.isEmpty()) return Tasks.forException(new ApiException(new Status(12501))); // SIGN_IN_CANCELLED
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra("email"), data.getStringExtra("displayName")));
    }
}
