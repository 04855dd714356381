// Stand-in for AdMob's MobileAds (ad service, not rebuilt): nothing to start; every load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }

    /** Posts "no fill" to whichever listener the ad holds when the message is delivered. */
    static void postNoFill(final AdHolder ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = ad.getAdListener();
            // Only failure ever fires here, whereas AdMob calls onAdLoaded when an ad fills.
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    interface AdHolder {
        AdListener getAdListener();
    }
}
