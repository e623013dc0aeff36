// Stand-in for the Google Mobile Ads SDK (an ad service, not available here): records the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static volatile String applicationId;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        applicationId = appId;
        Log.d("MobileAds", "initialized for " + appId);
    }
}
