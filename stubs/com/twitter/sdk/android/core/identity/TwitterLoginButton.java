// Stand-in for Twitter Kit's login button (a sign-in service, not available here): signs in a local account at once.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (TextUtils.isEmpty(getText())) {
            setText("Log in with Twitter");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback<TwitterSession> cb = callback;
                if (cb != null) {
                    cb.success(new Result<>(localSession()));
                }
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing to do: the stand-in has no login screen, a click signs in directly.
    }

    /** The session of the local account; the same account always gives the same token and secret. */
    private static TwitterSession localSession() {
        String name = System.getProperty("user.name", "reader");
        long userId = uuid("user:" + name).getMostSignificantBits() & Long.MAX_VALUE;
        String token = userId + "-" + hex(uuid("token:" + name));
        String secret = hex(uuid("secret:" + name));
        return new TwitterSession(new TwitterAuthToken(token, secret));
    }

    private static UUID uuid(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(UUID uuid) {
        return uuid.toString().replace("-", "");
    }
}
