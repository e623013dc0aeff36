// Stand-in for the Google Mobile Ads SDK full-screen ad (an ad service, not available here): loads at once and records being shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context) {
        // nothing to set up: the stand-in shows no screen
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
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
