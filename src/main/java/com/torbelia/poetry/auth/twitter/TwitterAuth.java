/*
 * Wraps a Twitter SDK login button. The constructor styles the button and installs one callback
 * that logs the outcome. Success goes to the abstract onRegistrationComplete, and failure goes to
 * the overridable onAuthError hook. The owning screen must pass its activity results through
 * onActivityResult so the button can finish the login flow.
 */
package com.torbelia.poetry.auth.twitter;

import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public abstract class TwitterAuth {
    private final String TAG = TwitterAuth.class.getSimpleName();
    private final TwitterLoginButton loginButton;

    public TwitterAuth(TwitterLoginButton loginButton) {
        this.loginButton = loginButton;
        this.loginButton.setCompoundDrawablePadding(0);
        this.loginButton.setPadding(0, 0, 0, 0);
        this.loginButton.setTextSize(14);
        // The callback is registered once, so every login attempt through this button reports to
        // the same two hooks.
        this.loginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Log.d(TAG, "twitterLogin:success" + result);
                onRegistrationComplete(result);
            }


            @Override
            public void failure(TwitterException exception) {
                Log.w(TAG, "twitterLogin:failure", exception);
                onAuthError();
            }
        });
    }

    public void onAuthError() {
    }

    public void onAuthCancelled() {

    }

    public abstract void onRegistrationComplete(Result<TwitterSession> result);

    /**
     * Final, so every subclass forwards results the same way; the SDK delivers the login outcome
     * through this call.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginButton.onActivityResult(requestCode, resultCode, data);
    }
}
