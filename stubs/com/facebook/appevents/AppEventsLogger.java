// Stand-in for the Facebook SDK app-events logger (a usage-statistics service, not available here): logs activation locally.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("application must not be null");
        }
        Log.d("AppEventsLogger", "app activated: " + application.getPackageName());
    }
}
