// Stand-in for the Google Mobile Ads SDK full-screen ad (an ad service, not available here): loads at once and records being shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        loaded = true;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Records that the ad was shown (no screen is opened); like the real one, a shown ad must be loaded again. */
    public void show() {
        if (!loaded) {
            Log.w("InterstitialAd", "show() called before the ad " + adUnitId + " was loaded");
            return;
        }
        loaded = false;
        shown = true;
    }

    /** For tests: whether show() was called on a loaded ad. */
    public boolean wasShown() {
        return shown;
    }
}
