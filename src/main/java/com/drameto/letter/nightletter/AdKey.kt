/*
 * Supplies a plain ad request with no added options, callable statically from Java.
 */
package com.drameto.letter.nightletter

import com.google.android.gms.ads.AdRequest

class AdKey {
    companion object {
        @JvmStatic
        public fun getAdRequest(): AdRequest {
            return AdRequest.Builder()

                .build()
        }
    }

}
