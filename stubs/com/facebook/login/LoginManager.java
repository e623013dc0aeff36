// Stand-in for the Facebook SDK login manager (a sign-in service, not available here): there is no session to end, so it only logs.
package com.facebook.login;

import android.util.Log;

public class LoginManager {
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        Log.d("LoginManager", "logged out");
    }
}
