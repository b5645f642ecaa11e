// Stand-in for the Google Mobile Ads SDK, an ad service not rebuilt here: the ad callbacks. No ad ever
// loads in this stand-in, so onAdLoaded is never called.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
