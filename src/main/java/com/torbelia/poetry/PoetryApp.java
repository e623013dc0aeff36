/*
 * Sets up the app process. On creation it stores itself as the shared instance, initializes the
 * Facebook SDK and app-event logging, and writes default preference values. It then loads the
 * chosen typeface and text appearance into static fields that the list adapters read when styling
 * rows. When a Firebase user is signed in, it also points static Firestore references at that
 * user's favorites and tags analytics with the user's id. deleteEverything resets first-run state
 * and clears the local tables.
 */
package com.torbelia.poetry;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;

import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.preference.Preferences;
import com.torbelia.poetry.ui.fragment.PoetryListFragment;
import com.torbelia.poetry.util.AppConstants;
import com.torbelia.poetry.util.FontCache;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;

/**
 * Main Application entry point.
 * On startup sets up preferences, font settings and Firestore for a logged-in user.
 */
public class PoetryApp extends Application {

    /**
     * Font chosen in the preferences
     */
    public static Typeface TYPE_FACE;
    /**
     * Resolved from the text-size preference in init; it stays 0 until init runs.
     */
    public static int TEXT_APPEARANCE;

    private final String TAG = PoetryApp.class.getSimpleName();

    /**
     * The four Firestore fields stay null until initFirestore runs, which init does only when a
     * user is signed in, so readers must handle null in signed-out sessions.
     */
    public static FirebaseFirestore mFirestore;
    public static DocumentReference mFavoriteRef;
    public static CollectionReference mCollectionReference;
    public static Query mQuery;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Minimum session length given to Firebase Analytics, in milliseconds (5000 ms = 5 s).
     */
    private final int MIN_SESSION_DURATION = 5000;

    /**
     * Assigned in onCreate; volatile so the double-checked read in getInstance sees a fully
     * published reference.
     */
    private static volatile PoetryApp sInstance;
    public static PoetryApp getInstance() {
        if (sInstance == null) {
            synchronized (PoetryApp.class) {
                if (sInstance == null) {
                    sInstance = new PoetryApp();
                }
            }
        }
        return sInstance;
    }


    /**
     * Opens the database through the shared instance set in onCreate, so the app must already have
     * started; poetries are deleted before poets.
     */
    public static void deleteEverything(Context context) {
        // reset preference to initial states
        Preferences.setFirstRun(true);
        PoetryListFragment.mPoetryNum = 0;
        DatabaseManager manager = new DatabaseManager();

        // delete everything from tables
        DatabaseManager.openForWrite(sInstance);

        manager.deletePoetries();
        manager.deletePoets();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        init();
    }

    private void init() {
        // init Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Set default preference values
        setupPreference();

        // Runs after setupPreference, so on first launch the font and text-size reads find the
        // defaults written from the preferences XML.
        TYPE_FACE = FontCache.getInstance().get(this, Preferences.getFont());
        TEXT_APPEARANCE = Preferences.getTextAppearance(Preferences.getTextSize());
        FirebaseUser firebaseUser = getLoggedInUser();
        // With no signed-in user there is no Firestore setup and no analytics user id for this
        // process.
        if (firebaseUser != null) {
            initFirestore(firebaseUser);
            getAnalytics().setUserId(firebaseUser.getUid());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so that classes in secondary dex files can load on
        // devices without native multidex support.
        MultiDex.install(this);
    }

    // Set up shared preferences
    private void setupPreference() {
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }


    private FirebaseUser getLoggedInUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }


    /**
     * Created on the first call and configured once; later calls return the same instance.
     */
    public FirebaseAnalytics getAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setMinimumSessionDuration(MIN_SESSION_DURATION);
        }
        return firebaseAnalytics;
    }


    public static void initFirestore(FirebaseUser firebaseUser) {
        // Initialize Firestore and the user's favorites collection
        mFirestore = FirebaseFirestore.getInstance();

        // Firestore settings must be applied before the instance is first used, so this comes
        // before any references are built; persistence keeps a local cache for offline use.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        mFirestore.setFirestoreSettings(settings);
        // The path is USER_COLLECTION / uid / FAVORITE_COLLECTION, so each signed-in user has a
        // separate favorites collection.
        mCollectionReference = mFirestore.collection(AppConstants.USER_COLLECTION).document(firebaseUser.getUid()).collection(AppConstants.FAVORITE_COLLECTION);
        mFavoriteRef = mCollectionReference.document();
        mQuery = mCollectionReference;
    }

}
