// Stand-in for AdMob's InterstitialAd (ad service, not rebuilt): loads never fill, so nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd implements MobileAds.AdHolder {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    @Override
    public AdListener getAdListener() { return adListener; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) {
        MobileAds.postNoFill(this);
    }

    public boolean isLoaded() {
        // Always false here, whereas AdMob's turns true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
