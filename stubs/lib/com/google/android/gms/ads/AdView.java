// Stand-in for the Google Mobile Ads SDK, an ad service not rebuilt here: a banner view that never shows
// an ad; loadAd does nothing, so the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad service here: nothing loads.
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }
}
