// Stand-in for the Firebase Auth SDK (a sign-in service, not available here): the outcome of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
