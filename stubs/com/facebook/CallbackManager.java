// Stand-in for com.facebook.CallbackManager (Facebook Login, a sign-in service): it handles no request.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Never handles a result, unlike Facebook's manager.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
