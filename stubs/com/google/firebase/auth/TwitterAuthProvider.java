// Stand-in for the Firebase Auth SDK (a sign-in service, not available here): builds Twitter credentials.
package com.google.firebase.auth;

public class TwitterAuthProvider {
    static final String PROVIDER_ID = "twitter.com";

    private TwitterAuthProvider() {
    }

    public static AuthCredential getCredential(String token, String secret) {
        return new AuthCredential(PROVIDER_ID, token, secret);
    }
}
