// Stand-in for Facebook Audience Network's NativeBannerAd (ad service, not rebuilt).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Registers nothing, unlike the library's click tracking.
     */
    public void registerViewForInteraction(View container, AdIconView iconView, List<View> clickableViews) {
    }
}
