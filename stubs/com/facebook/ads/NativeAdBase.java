// Stand-in for Facebook Audience Network's NativeAdBase (ad service, not rebuilt): loads never fill, so no ad texts.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    private NativeAdListener adListener;

    protected NativeAdBase(Context context, String placementId) {
    }

    /** Reports "No fill" later, to the listener set by then. */
    public void loadAd() {
        // The library fetches an ad over the network, but here every load ends in onError and
        // never in onAdLoaded.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onError(this, new AdError(1001, "No fill"));
        });
    }

    public NativeAdListener getAdListener() { return adListener; }

    public void setAdListener(NativeAdListener adListener) { this.adListener = adListener; }

    public void unregisterView() {
    }

    public String getAdvertiserName() { return null; }

    public String getAdBodyText() { return null; }

    public String getAdSocialContext() { return null; }

    public boolean hasCallToAction() { return false; }

    public String getAdCallToAction() { return null; }
}
