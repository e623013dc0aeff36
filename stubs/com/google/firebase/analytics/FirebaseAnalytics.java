// Stand-in for the Firebase Analytics SDK (a usage-statistics service, not available here): keeps the settings and logs them.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private volatile long minimumSessionDuration = 10000L;
    private volatile String userId;

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored in this stub, and the settings below are only kept and logged, while
     * the library uses them for the events it sends.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setMinimumSessionDuration(long milliseconds) {
        minimumSessionDuration = milliseconds;
        Log.d(TAG, "minimum session duration: " + milliseconds + " ms");
    }

    public void setUserId(String id) {
        userId = id;
        Log.d(TAG, "user id: " + id);
    }
}
