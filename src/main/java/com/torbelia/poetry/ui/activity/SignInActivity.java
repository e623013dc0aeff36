package com.torbelia.poetry.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.torbelia.poetry.PoetryApp;
import com.torbelia.poetry.R;
import com.torbelia.poetry.auth.twitter.TwitterAuth;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.TwitterAuthProvider;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

/**
 * Signs the user in through Twitter and Firebase Auth, sets up Firestore for the user and returns
 * RESULT_OK.
 */
public class SignInActivity extends AppCompatActivity {

    private TwitterAuth mTwitterAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        TwitterLoginButton loginButton = findViewById(R.id.twitter_login_button);
        mTwitterAuth = new TwitterAuth(loginButton) {
            @Override
            public void onRegistrationComplete(Result<TwitterSession> result) {
                AuthCredential credential = TwitterAuthProvider.getCredential(
                        result.data.getAuthToken().token, result.data.getAuthToken().secret);
                FirebaseAuth.getInstance().signInWithCredential(credential)
                        .addOnCompleteListener(SignInActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    PoetryApp.initFirestore(task.getResult().getUser());
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    onAuthError();
                                }
                            }
                        });
            }

            @Override
            public void onAuthError() {
                Toast.makeText(SignInActivity.this, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mTwitterAuth.onActivityResult(requestCode, resultCode, data);
    }
}
