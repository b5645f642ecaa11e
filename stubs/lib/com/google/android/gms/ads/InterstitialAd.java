// Stand-in for the Google Mobile Ads SDK, an ad service not rebuilt here: a full-screen ad that never
// loads, so isLoaded() is always false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // No ad service here: nothing loads.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
