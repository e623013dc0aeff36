/*
 * Robolectric tests of the list screen's outgoing actions: sharing, feedback mail, rating and Play
 * Store links, plus when full-screen ads appear. Each test launches the screen with
 * AppStart.launch(false) and drives drawer items, menu items, dialogs and list rows. It then reads
 * the intents those actions started from Robolectric's queue of started activities. The helper
 * chosen unwraps chooser intents, rate opens the rating dialog and taps a face, and openPoem taps
 * a list row and starts the detail screen it asked for. State is shared through the static ad
 * fields on PoetryListActivity and PoetryListFragment and through the default shared preferences,
 * so the order of steps inside a test matters.
 */
package com.torbelia.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.hsalf.smilerating.SmileRating;
import com.torbelia.poetry.ui.activity.PoetryListActivity;
import com.torbelia.poetry.ui.fragment.PoetryListFragment;
import com.torbelia.poetry.util.iab.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareRateAdsTest {

    @Test
    public void drawerShareAndFeedbackOpenChoosers() throws Exception {
        PoetryListActivity list = AppStart.launch(false);
        NavigationView nav = list.findViewById(R.id.nav_view);

        // The drawer callback is called directly, which skips opening the drawer and tapping a
        // view.
        list.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        // getNextStartedActivity removes the oldest entry from the queue, so the share intent must
        // be read before feedback starts the next one.
        Intent share = chosen(shadowOf(list).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(list.getString(R.string.recommend_text), share.getStringExtra(Intent.EXTRA_TEXT));

        list.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_feedback));
        Intent mail = chosen(shadowOf(list).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Only containment is checked, so the feedback body may hold more text around the device
        // info and the 1.1.10 literal.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(DeviceInfo.getDeviceInfo()));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.1.10"));
    }

    @Test
    public void ratingOfFourOpensStoreAndThreeOffersMailThenDialogCloses() throws Exception {
        PoetryListActivity list = AppStart.launch(false);

        // Level 4 taps face index 3 (see rate) and must go straight to the store page for this
        // package.
        Dialog rating = rate(list, 4);
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.torbelia.poetry", store.getDataString());
        // The dialog only has to be gone after one second of looper time, so closing it may be
        // posted with a delay of up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(rating.isShowing());

        rating = rate(list, 3);
        assertNull(shadowOf(list).getNextStartedActivity());
        AlertDialog suggest = (AlertDialog) ShadowDialog.getLatestDialog();
        // A different dialog object shows that a second dialog opened above the rating dialog
        // rather than the rating dialog changing its content.
        assertNotSame(rating, suggest);
        assertEquals(list.getString(R.string.suggest_us),
                ((TextView) suggest.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        suggest.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs work the button click posted before the started intent is read.
        AppStart.idle();
        Intent mail = chosen(shadowOf(list).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(rating.isShowing());
    }

    @Test
    public void appUrlInLaunchIntentOpensItsStorePageOrToastsWithoutStore() throws Exception {
        PoetryListActivity list = AppStart.launch(false);
        Intent launch = new Intent(list.getIntent()).putExtra("app_url", "com.example.other");

        AppStart.start(launch);
        // The store intent is read from the application's queue, because the start comes from the
        // new activity that AppStart.start created, not from list.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.other", store.getDataString());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException when nothing
        // resolves an intent, and no store handler is registered here, so the second start must
        // take the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppStart.start(launch);
        assertEquals(list.getString(R.string.not_found_market), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everySecondPoemShowsInterstitialUnlessPremium() throws Exception {
        PoetryListActivity list = AppStart.launch(false);
        // openPoem checks that the viewed extra is 1 here and 2 on the next call. The ad shows on
        // the second open, not the first.
        openPoem(list, 0);
        assertFalse(PoetryListActivity.mInterstitialAd.wasShown());
        openPoem(list, 1);
        assertTrue(PoetryListActivity.mInterstitialAd.wasShown());

        // A premium user opens the app again.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("premium", true).commit();
        // commit() above writes synchronously, so the premium flag is stored before the new screen
        // starts and reads it.
        PoetryListActivity premium = (PoetryListActivity) AppStart.start(list.getIntent());
        assertEquals(View.GONE, PoetryListFragment.mAdView.getVisibility());
        openPoem(premium, 0);
        openPoem(premium, 1);
        assertFalse(PoetryListActivity.mInterstitialAd.wasShown());
    }

    /**
     * Fails unless the start was a chooser. Returns the target intent the chooser wraps.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Taps the rate menu item through the shadow, then takes the newest dialog as the rating
     * dialog. Assumes SmileRating's child level - 1 is the face for that level, e.g. level 3 taps
     * child 2.
     */
    private static Dialog rate(PoetryListActivity list, int level) {
        shadowOf(list).clickMenuItem(R.id.action_rate);
        Dialog rating = ShadowDialog.getLatestDialog();
        SmileRating smiles = rating.findViewById(R.id.ratingView);
        smiles.getChildAt(level - 1).performClick();
        return rating;
    }

    private static void openPoem(PoetryListActivity list, int position) throws Exception {
        ListView items = list.findViewById(R.id.items_list_view);
        // A fresh row view is built for the click, and the row position doubles as the item id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(position + 1, detail.getIntExtra("viewed", 0));
        // The detail screen is started for real so that its opening code runs before the next row
        // is tapped.
        AppStart.start(detail);
    }
}
