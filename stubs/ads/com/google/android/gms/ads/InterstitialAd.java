// Stand-in for the Google Mobile Ads SDK, which is not served here: it loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

/** A blank fill: loaded once loadAd() was called; show() draws nothing, so the ad opens and closes at once. */
public class InterstitialAd {
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
