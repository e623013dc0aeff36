/*
 * Main screen: hosts the poem list fragment inside a navigation drawer and sends the user from
 * there to the detail, poets, favourites and settings screens, to sharing, to feedback, or to
 * sign-out. onCreate opens the local database for reading, caches the poem count and premium flag
 * in static fields that other screens read, registers a receiver for settings broadcasts and
 * handles a store-link extra. onStart attaches the auth listener and sends a signed-out user to
 * sign-in, and otherwise loads the banner ad. onResume prepares the static interstitial that
 * PoetryDetailActivity shows, and onItemSelected passes that screen a running view count that
 * decides when it is shown.
 */
package com.torbelia.poetry.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.torbelia.poetry.PoetryApp;
import com.torbelia.poetry.R;
import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.preference.Preferences;
import com.torbelia.poetry.receiver.AlarmReceiver;
import com.torbelia.poetry.ui.fragment.PoetryListFragment;
import com.torbelia.poetry.util.AppConstants;
import com.torbelia.poetry.util.iab.DeviceInfo;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class PoetryListActivity extends AppCompatActivity implements PoetryListFragment.OnItemSelectedListener, NavigationView.OnNavigationItemSelectedListener {

    private final String TAG = PoetryListActivity.class.getSimpleName();

    /**
     * Request code used each time SignInActivity is started for a result.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Static so PoetryDetailActivity can skip its interstitial; it is refreshed from Preferences
     * in every onCreate.
     */
    public static boolean IsPremium = false;

    /**
     * Static so PoetryDetailActivity can show it; a new instance replaces it on every onResume.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * Counts poems opened from the list by this activity instance and is pre-incremented, so the
     * first open sends 1; it restarts at 0 when the activity is recreated.
     */
    private int viewed = 0;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseAnalytics mFirebaseAnalytics;
    private BroadcastReceiver mReceiver;
    private DatabaseManager mDbManager;
    private AlarmReceiver mAlarmReceiver;

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; the activity handles back only when the drawer is
        // already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home is handled as back, and the call then still falls through to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the layout inflates with it.
        if (Preferences.isNightModeActive()) {
            setTheme(R.style.AppTheme_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAlarmReceiver = new AlarmReceiver(getApplicationContext());

        mDbManager = new DatabaseManager();
        // Read connection used by the count and the poem-of-the-day and random lookups; it is
        // closed in onDestroy.
        DatabaseManager.openForRead(PoetryListActivity.this);

        // The poem count is cached statically; zero disables the poem of the day, the random poem,
        // banner loading and the daily alarm.
        PoetryListFragment.mPoetryNum = mDbManager.rowsCountOfPoetryTable();

        IsPremium = Preferences.isPremium();

        registerReceiver();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState sets the icon to
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Kept final so the auth listener can show or hide the sign-out item.
        final Menu menuNavigation = navigationView.getMenu();

        // Initialize the AdMob SDK
        MobileAds.initialize(this, getString(R.string.ad_app_id));

        mFirebaseAnalytics = PoetryApp.getInstance().getAnalytics();

        mAuth = FirebaseAuth.getInstance();
        // The sign-out item is shown only while a user is signed in, and analytics is tagged with
        // that user's id.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // Get signed in user
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid() + " - " + user.getDisplayName());

                    mFirebaseAnalytics.setUserId(user.getUid());
                    menuNavigation.findItem(R.id.nav_sign_out).setVisible(true);
                } else {
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                    menuNavigation.findItem(R.id.nav_sign_out).setVisible(false);
                }
            }
        };

        // For premium users the banner view is removed from its parent altogether, when the
        // fragment has created it.
        if (IsPremium && PoetryListFragment.mAdView != null) {
            ViewGroup parent = (ViewGroup) PoetryListFragment.mAdView.getParent();
            parent.removeView(PoetryListFragment.mAdView);
            parent.invalidate();
        }

        handleIntents();

        // On first run the sign-in screen is opened without waiting for a result. With no user,
        // onStart opens it already.
        if (Preferences.isFirstRun() && !shouldStartSignIn()) {
            startActivity(new Intent(getApplicationContext(), SignInActivity.class));
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Attach the auth state listener when the app starts
        mAuth.addAuthStateListener(mAuthListener);

        // Each start without a signed-in user reopens sign-in for a result and returns before any
        // ad is requested.
        if (shouldStartSignIn()) {
            startActivityForResult(new Intent(PoetryListActivity.this, SignInActivity.class), REQUEST_CODE);
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // Premium users get the banner hidden; others get an ad request only when the database
        // holds poems.
        if (IsPremium) {
            PoetryListFragment.mAdView.setVisibility(View.GONE);
        } else if (PoetryListFragment.mPoetryNum > 0) {
            PoetryListFragment.mAdView.loadAd(adRequest);
        }

    }

    @Override
    public void onPause() {
        // The banner is paused together with the activity and resumed in onResume.
        if (PoetryListFragment.mAdView != null) {
            PoetryListFragment.mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener added in onStart is removed here, so it only fires while the activity is
        // visible.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (PoetryListFragment.mAdView != null) {
            PoetryListFragment.mAdView.resume();
        }

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(PoetryListActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(interstitialRequest);
        }

    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before the activity goes away.
        if (PoetryListFragment.mAdView != null) {
            PoetryListFragment.mAdView.destroy();
        }

        // Unregistered and set to null so a later destroy does not unregister the receiver twice.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        super.onDestroy();
        DatabaseManager.close();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opened only when poems exist and the database returns one; no position or view count is
        // sent, so the detail screen uses -1 and 1.
        if (id == R.id.nav_poetry_of_the_day) {
            if (PoetryListFragment.mPoetryNum > 0) {
                Poetry poetryOfTheDay = mDbManager.getPoetryOfTheDay();
                if (poetryOfTheDay != null) {
                    Intent poetryOfTheDayIntent = new Intent(PoetryListActivity.this, PoetryDetailActivity.class);
                    poetryOfTheDayIntent.putExtra(AppConstants.ARG_ITEM, poetryOfTheDay);
                    startActivity(poetryOfTheDayIntent);
                }
            }
        } else if (id == R.id.nav_poets) {
            Intent poetListIntent = new Intent(PoetryListActivity.this, PoetListActivity.class);
            startActivity(poetListIntent);
        } else if (id == R.id.nav_favorite) {
            Intent myFavorites = new Intent(PoetryListActivity.this, FavoriteListActivity.class);
            startActivity(myFavorites);
        } else if (id == R.id.nav_random) {
            // Opened only when poems exist; as with the poem of the day, no position or view count
            // is passed.
            if (PoetryListFragment.mPoetryNum > 0) {
                Poetry randomPoetry = mDbManager.getRandomPoetry();
                Intent randomPoetryIntent = new Intent(PoetryListActivity.this, PoetryDetailActivity.class);
                randomPoetryIntent.putExtra(AppConstants.ARG_ITEM, randomPoetry);
                startActivity(randomPoetryIntent);
            }
        } else if (id == R.id.nav_share) {

            Intent shareAppIntent = new Intent(Intent.ACTION_SEND);
            shareAppIntent.setType("text/plain");
            shareAppIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            shareAppIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.recommend_text));
            startActivity(Intent.createChooser(shareAppIntent, getText(R.string.recommend)));

        } else if (id == R.id.nav_feedback) {
            openFeedback();
        } else if (id == R.id.nav_settings) {
            Intent settingsIntent = new Intent(PoetryListActivity.this, SettingsActivity.class);
            startActivity(settingsIntent);
        } else if (id == R.id.nav_sign_out) {
            // Signs out of the Facebook SDK as well as Firebase, then reopens sign-in for a
            // result.
            LoginManager.getInstance().logOut();
            mAuth.signOut();
            startActivityForResult(new Intent(PoetryListActivity.this, SignInActivity.class), REQUEST_CODE);
        }

        // The drawer closes after any item, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onItemSelected(Poetry poetry, int position) {
        Intent poetryDetailIntent = new Intent(PoetryListActivity.this, PoetryDetailActivity.class);
        poetryDetailIntent.putExtra(AppConstants.ARG_ITEM, poetry);
        poetryDetailIntent.putExtra(AppConstants.ARG_ITEM_POSITION, position);
        // Pre-increment makes the first open send 1 and the second send 2, which is the first
        // count at which PoetryDetailActivity shows its interstitial.
        poetryDetailIntent.putExtra(AppConstants.ARG_NUMBER_OF_VIEWS, ++viewed);
        startActivity(poetryDetailIntent);
    }

    /**
     * Every extra is read as a string. For the key app_url, the value is used as a package id in a
     * market URI, and a toast appears if no app can open such URIs.
     */
    private void handleIntents() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                String value = intent.getExtras().getString(key);
                Log.d(TAG, "Key: " + key + " Value: " + value);
                if (key.equals("app_url")) {
                    Uri uri = Uri.parse("market://details?id=" + value);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getBaseContext(), getText(R.string.not_found_market), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.Actions.SETTING_LANGUAGE);
        intentFilter.addAction(AppConstants.Actions.SETTING_CHANGED_LANGUAGE);
        intentFilter.addAction(AppConstants.Actions.SETTING_CHANGED_THEME);
        intentFilter.addAction(AppConstants.Actions.SETTING_CHANGED_NOTIFICATION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                final String action = intent.getAction();

                switch (action) {
                    case AppConstants.Actions.SETTING_LANGUAGE:

                        // Stores the language sent with the broadcast, with no recreate.
                        Preferences.setLanguage(intent.getStringExtra(AppConstants.Actions.SETTING_LANGUAGE));

                        break;
                    case AppConstants.Actions.SETTING_CHANGED_LANGUAGE:

                        String language = intent.getStringExtra(AppConstants.Actions.SETTING_CHANGED_LANGUAGE);
                        // Any value other than "en" falls back to "tr"; for example "de" gives
                        // "tr". Local data is then cleared through PoetryApp.deleteEverything and
                        // the activity is recreated.
                        if (language.equals("en")) {
                            PoetryListFragment.mLang = "en";
                        } else {
                            PoetryListFragment.mLang = "tr";
                        }

                        PoetryApp.deleteEverything(PoetryListActivity.this);
                        recreate();

                        break;
                    case AppConstants.Actions.SETTING_CHANGED_THEME:

                        // Recreating runs onCreate again, which picks the theme from Preferences.
                        recreate();

                        break;
                    case AppConstants.Actions.SETTING_CHANGED_NOTIFICATION:

                        // The flag defaults to true when the extra is missing. The alarm is set
                        // only while poems exist, so a disabled setting or an empty database
                        // cancels it.
                        boolean isOnDailyAlarm = intent.getBooleanExtra(AppConstants.Actions.SETTING_CHANGED_NOTIFICATION, true);
                        if (isOnDailyAlarm && (PoetryListFragment.mPoetryNum > 0)) {
                            mAlarmReceiver.setAlarm();
                        } else {
                            mAlarmReceiver.cancelAlarm();
                        }

                        break;
                }

            }
        };
        try {
            // Registered as not exported, so only broadcasts from this app reach it.
            ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens a mailto chooser with the app name as subject and a body holding device info and the
     * app version, followed by blank lines; a toast appears if no mail app is found.
     */
    private void openFeedback() {
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);

        Uri uriScheme = new Uri.Builder()
                .scheme("mailto")
                .build();

        feedbackIntent.setData(uriScheme);
        feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

        StringBuilder builder = new StringBuilder();
        builder.append(String.format("%s: %s", getString(R.string.device_info), DeviceInfo.getDeviceInfo())).append("\n");
        builder.append(String.format("%s: %s", getString(R.string.app_version), "1.1.10")).append("\n").append("\n").append("\n");
        feedbackIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());

        try {
            startActivity(Intent.createChooser(feedbackIntent, getString(R.string.help_feedback)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(PoetryListActivity.this, R.string.about_no_email, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A user is signed in exactly when FirebaseAuth has a current user.
     */
    private boolean shouldStartSignIn() {
        return (FirebaseAuth.getInstance().getCurrentUser() == null);
    }


}
