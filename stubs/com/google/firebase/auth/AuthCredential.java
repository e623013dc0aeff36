// Stand-in for the Firebase Auth SDK (a sign-in service, not available here): a credential handed to FirebaseAuth.
package com.google.firebase.auth;

public class AuthCredential {
    private final String providerId;
    private final String token;
    private final String secret;

    AuthCredential(String providerId, String token, String secret) {
        this.providerId = providerId;
        this.token = token;
        this.secret = secret;
    }

    String getProviderId() {
        return providerId;
    }

    String getToken() {
        return token;
    }
}
