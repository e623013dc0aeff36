/*
 * Covers the poem detail screen and favourites: opening a row, copying and sharing its text, the
 * heart toggle and its undo snackbar, the favourites screen, and a heart tapped while a poet
 * screen is open. Each favourite change is checked in three places: the isFavorite flag read
 * through DatabaseManager, the fPoetry documents from PoetryApp.mQuery, and the static mAdapter of
 * PoetryListFragment behind the list screen. Each test launches through AppStart in launch. The
 * helpers open a row by clicking it and starting the recorded intent after a parcel round trip,
 * tap the heart through the toolbar menu, and read the titles off a favourites list.
 */
package com.torbelia.poetry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.torbelia.poetry.ui.fragment.PoetryListFragment.mAdapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Parcel;
import android.util.Log;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.model.fPoetry;
import com.torbelia.poetry.ui.activity.PoetDetailActivity;
import com.torbelia.poetry.ui.activity.PoetryListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    private PoetryListActivity list;
    /**
     * Used only to read back stored poets and poems.
     */
    private final DatabaseManager db = new DatabaseManager();

    @Before
    public void launch() throws Exception {
        list = AppStart.launch(false);
    }

    @Test
    public void tappedRowOpensPoemWhichCopiesAndShares() throws Exception {
        Poetry row = mAdapter.getItem(0);
        Activity detail = open(list, 0);
        // The detail screen receives the tapped row's poem under the extra "item", matched here by
        // id.
        assertEquals(row.getId(), ((Poetry) detail.getIntent().getSerializableExtra("item")).getId());
        String poet = db.getPoetById(row.getPoetId()).getName();
        // The subtitle is the name of the poet found by the row's poet id.
        assertEquals(poet, ((SubtitleCollapsingToolbarLayout) detail.findViewById(R.id.subtitle_collapsing_toolbar)).getSubtitle());
        com.torbelia.poetry.util.widget.TextView text = detail.findViewById(R.id.tv_poetry_detail);
        // The text is trimmed before comparing, so only the poem content itself has to match.
        assertEquals(row.getContent(), text.getText().toString().trim());

        // A long press copies the content to the clipboard and shows the copied_to_clipboard
        // toast.
        assertTrue(text.performLongClick());
        ClipData clip = detail.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals(row.getContent(), clip.getItemAt(0).getText().toString());
        assertEquals(detail.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Both actions are checked at once by joining the strings: the started intent is a chooser
        // that wraps a SEND intent.
        assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND, chooser.getAction() + send.getAction());
        // The shared text is the title, then the poet, a blank line, the content, another blank
        // line and by_shared_text.
        assertEquals(row.getTitle() + "\n" + poet + "\n\n" + row.getContent() + "\n\n" + detail.getString(R.string.by_shared_text),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void heartStoresFavouriteAndUndoRemovesIt() throws Exception {
        Poetry row = mAdapter.getItem(0);
        Activity detail = open(list, 0);
        tapHeart(detail);
        // One tap sets the local flag to 1, adds exactly one document with the poem's id and a
        // keyId, and updates the row in mAdapter.
        assertEquals(1, db.getPoetryById(row.getId()).getIsFavorite());
        List<fPoetry> favourites = PoetryApp.mQuery.get().getResult().toObjects(fPoetry.class);
        assertEquals(1, favourites.size());
        assertEquals(row.getId(), favourites.get(0).getId());
        assertNotNull(favourites.get(0).getKeyId());
        assertEquals(1, mAdapter.getItem(0).getIsFavorite());
        assertEquals(detail.getString(R.string.added_favorites), ((TextView) detail.findViewById(R.id.snackbar_text)).getText().toString());

        detail.findViewById(R.id.snackbar_action).performClick(); // undo: the heart's handler again
        AppStart.idle();
        // Undo unchecks the heart and reverses all three places.
        assertFalse(menu(detail).findItem(R.id.action_favorite).isChecked());
        assertEquals(0, db.getPoetryById(row.getId()).getIsFavorite());
        assertTrue(PoetryApp.mQuery.get().getResult().toObjects(fPoetry.class).isEmpty()); // deleted by its keyId
        assertEquals(0, mAdapter.getItem(0).getIsFavorite());

        // Heart and undo again before the add answers: the new document goes as well.
        assertTrue(menu(detail).performIdentifierAction(R.id.action_favorite, 0));
        assertTrue(menu(detail).performIdentifierAction(R.id.action_favorite, 0));
        // After a single idle, both the flag and the documents are back to none.
        AppStart.idle();
        assertEquals(0, db.getPoetryById(row.getId()).getIsFavorite());
        assertTrue(PoetryApp.mQuery.get().getResult().toObjects(fPoetry.class).isEmpty());
    }

    @Test
    public void favouritesScreenListsSearchesAndUnfavourites() throws Exception {
        // Rows can repeat a poem, so the second pick is the first row whose id differs from row 0.
        int second = 1;
        while (mAdapter.getItem(second).getId() == mAdapter.getItem(0).getId()) second++;
        Poetry a = mAdapter.getItem(0), b = mAdapter.getItem(second);
        tapHeart(open(list, 0));
        tapHeart(open(list, second));

        NavigationView nav = list.findViewById(R.id.nav_view);
        // The favourites intent is kept so that the screen can be started fresh again later.
        list.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_favorite));
        Intent favourites = shadowOf(list).getNextStartedActivity();
        Activity screen = AppStart.start(favourites);
        assertEquals(List.of(a.getTitle(), b.getTitle()), titles(screen));
        ListView rows = screen.findViewById(R.id.items_list_view);
        rows.getAdapter().getView(0, null, rows);
        assertFalse(rows.isLayoutRequested()); // binding a row asks for no new layout

        ((SearchView) menu(screen).findItem(R.id.action_search).getActionView()).setQuery(b.getTitle(), false);
        // Up to 100 checks 50 ms apart, about 5 seconds, and titles idles before each check.
        for (int i = 0; i < 100 && titles(screen).size() != 1; i++) {
            Thread.sleep(50); // bounded wait: the filter runs on its own thread
        }
        assertEquals(List.of(b.getTitle()), titles(screen));

        Activity detail = open(screen, 0);
        // A favourites row passes an fPoetry under "fav_item" rather than a Poetry under "item".
        assertEquals(b.getId(), ((fPoetry) detail.getIntent().getSerializableExtra("fav_item")).getId());
        // The heart starts checked for a favourite, so the next tap removes it.
        assertTrue(menu(detail).findItem(R.id.action_favorite).isChecked());
        tapHeart(detail);

        // Starting the saved intent again gives a new favourites screen, which must now show only
        // a.
        assertEquals(List.of(a.getTitle()), titles(AppStart.start(favourites)));
        assertEquals(0, db.getPoetryById(b.getId()).getIsFavorite());
    }

    @Test
    public void favouriteOpenedAgainFromListIsRemoved() throws Exception {
        Poetry row = mAdapter.getItem(0);
        tapHeart(open(list, 0));
        // Opened from the main list, a favourite also shows a checked heart, and a tap there
        // removes it from every place.
        Activity again = open(list, 0);
        assertTrue(menu(again).findItem(R.id.action_favorite).isChecked());
        tapHeart(again);

        assertEquals(0, db.getPoetryById(row.getId()).getIsFavorite());
        NavigationView nav = list.findViewById(R.id.nav_view);
        list.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_favorite));
        // An empty title list means no favourite document remains.
        assertEquals(List.of(), titles(AppStart.start(shadowOf(list).getNextStartedActivity())));
    }

    @Test
    public void heartOnARowBeyondAnOpenPoetsListLeavesThatListAlone() throws Exception {
        // The poet screen for poet 4 stays open while the list row at position 5 gets a heart.
        AppStart.start(new Intent(list, PoetDetailActivity.class).putExtra("item", db.getPoetById(4)));
        int far = 5;
        tapHeart(open(list, far));
        assertEquals(1, mAdapter.getItem(far).getIsFavorite());
        // Any error logged under the EventBus tag fails the test, and the log message is shown.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("EventBus")) {
            assertNotEquals(log.msg, Log.ERROR, log.type);
        }
    }

    /**
     * Position is passed as both the position and the id of the click, and the recorded intent is
     * rebuilt from a Parcel before it starts, so the detail screen never shares the row's object.
     */
    private static Activity open(Activity host, int position) throws Exception {
        ListView rows = host.findViewById(R.id.items_list_view);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        Parcel parcel = Parcel.obtain(); // the poem arrives as a copy, as Android delivers it
        shadowOf(host).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from its start.
        parcel.setDataPosition(0);
        Activity next = AppStart.start(Intent.CREATOR.createFromParcel(parcel));
        AppStart.idle();
        return next;
    }

    private static Menu menu(Activity activity) {
        // Each screen's menu is taken from its R.id.toolbar view.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static void tapHeart(Activity detail) {
        // performIdentifierAction returns true only when the item was found and handled, so a
        // missing heart fails here.
        assertTrue(menu(detail).performIdentifierAction(R.id.action_favorite, 0));
        AppStart.idle();
    }

    /**
     * Idles first so that pending list updates land, then reads every row as an fPoetry. It only
     * works on the favourites screen.
     */
    private static List<String> titles(Activity screen) {
        AppStart.idle();
        ListAdapter rows = ((ListView) screen.findViewById(R.id.items_list_view)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((fPoetry) rows.getItem(i)).getTitle());
        }
        return titles;
    }
}
