/*
 * Drives the poem list screen under Robolectric against the poetry service held in
 * AppStart.SERVICE. It checks what the first download stores, how the list pages, filters and
 * refreshes, and what happens when the service answers badly or not at all. Each test starts with
 * AppStart.launch and then works only through views, menus and Robolectric shadows, reading the
 * database through a new DatabaseManager. Two tests stop the shared service and, in a finally
 * block, start it again on the same port with the same data file, so later tests find it as
 * before. PoetTest reuses waitFor.
 */
package com.torbelia.poetry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.preference.Preferences;
import com.torbelia.poetry.ui.activity.DownloadActivity;
import com.torbelia.poetry.ui.activity.PoetryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import service.PoetryService;

@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {

    @Test
    public void emptyTableDownloadsThenListsLoadsMoreSearchesAndUpdates() throws Exception {
        PoetryListActivity list = AppStart.launch(false);
        DatabaseManager db = new DatabaseManager();
        // After the first launch's download the tables hold 9 poems by 4 poets, and the later
        // counts build on these.
        assertEquals(9, db.rowsCountOfPoetryTable());
        assertEquals(4, db.rowsCountOfPoetTable());
        ListView items = list.findViewById(R.id.items_list_view);
        // The list shows 20 rows although only 9 poems are stored, so rows repeat poems by id.
        assertEquals(20, items.getAdapter().getCount());
        items.getAdapter().getView(0, null, items);
        assertFalse(items.isLayoutRequested()); // binding a row asks for no new layout
        assertEquals(24, Preferences.getFrequency());
        AlarmManager alarms = (AlarmManager) list.getSystemService(Context.ALARM_SERVICE);
        // A frequency of 24 a day means one alarm per hour, which is 86,400,000 / 24 = 3,600,000
        // ms.
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

        scrollToEnd(items);
        // Reaching the end loads another page: 20 first rows plus 11 more gives 31.
        assertEquals(31, items.getAdapter().getCount());

        search(list, "Merdiven", 1);
        assertEquals("Merdiven", ((Poetry) items.getAdapter().getItem(0)).getTitle());
        // A query with no match empties the list, and an empty query brings back all 31 rows.
        search(list, "no such title", 0);
        search(list, "", 31);

        // The update downloads again; the list then holds the ids drawn so far plus 20 new ones.
        Activity download = update(list);
        assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
        // 31 rows drawn so far plus 20 new ones gives 51.
        assertEquals(51, items.getAdapter().getCount());
    }

    @Test
    public void responseThatFailsToParseKeepsTheStoredDataAndIsNoSuccess() throws Exception {
        PoetryListActivity list = AppStart.launch(false);
        // The port is read before stop so that the broken server can bind the address the app
        // calls, and the service can come back there afterwards.
        int port = AppStart.SERVICE.port();
        AppStart.SERVICE.stop();
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        broken.createContext("/", exchange -> {
            // The body has a Poets entry carrying only an id, which is the response the app fails
            // to parse.
            byte[] body = "{\"Total\":1,\"Poets\":[{\"id\":1}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            Activity download = update(list);
            // A failed parse gives a result other than RESULT_OK, and the 9 poems and 4 poets from
            // launch stay stored.
            assertNotEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
            DatabaseManager db = new DatabaseManager();
            assertEquals(9, db.rowsCountOfPoetryTable());
            assertEquals(4, db.rowsCountOfPoetTable());
            assertFalse(Preferences.isFirstRun());
        } finally {
            broken.stop(0);
            // The service is started again with the same port and data file, so later tests find
            // it unchanged.
            AppStart.SERVICE = PoetryService.start(port, Paths.get("stubs/service/poetry-data.txt"));
        }
    }

    @Test
    public void serviceDownStoresNothingAndShowsNotFound() throws Exception {
        int port = AppStart.SERVICE.port();
        AppStart.SERVICE.stop();
        try {
            // The app is launched while the service is down, so the first download stores nothing,
            // the list has no rows and the empty text shows not_found_poetry.
            PoetryListActivity list = AppStart.launch(false);
            assertEquals(0, new DatabaseManager().rowsCountOfPoetryTable());
            assertEquals(0, ((ListView) list.findViewById(R.id.items_list_view)).getAdapter().getCount());
            TextView empty = list.findViewById(R.id.no_items_text_view);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(list.getString(R.string.not_found_poetry), empty.getText().toString());
        } finally {
            AppStart.SERVICE = PoetryService.start(port, Paths.get("stubs/service/poetry-data.txt"));
        }
    }

    @Test
    public void blockedPoetsAreLeftOutAndSearchMatchesTitlesOnly() throws Exception {
        PoetryListActivity list = AppStart.launch(false);
        // "seni" is in the title "Bana Seni Gerek" and in the text of "Dağlar ile Taşlar ile"
        search(list, "seni", 1);
        assertEquals("Bana Seni Gerek", ((Poetry) ((ListView) list.findViewById(R.id.items_list_view)).getAdapter().getItem(0)).getTitle());

        DatabaseManager db = new DatabaseManager();
        // Poets 1 and 2 are blocked, and then a new list activity is built so that its rows come
        // from a fresh load.
        db.insertBlockedPoet(1);
        db.insertBlockedPoet(2);
        PoetryListActivity fresh = Robolectric.buildActivity(PoetryListActivity.class).setup().get();
        AppStart.idle();
        ListView items = fresh.findViewById(R.id.items_list_view);
        assertTrue(items.getAdapter().getCount() > 0);
        // Scrolling to the end also brings in the next page, so those rows are checked too.
        scrollToEnd(items);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            assertTrue(((Poetry) items.getAdapter().getItem(i)).getPoetId() > 2);
        }
    }

    /** Picks the update menu item and plays the download it starts, handing its result back. */
    private static Activity update(PoetryListActivity list) throws Exception {
        // The click must record a started DownloadActivity, and that intent is then run through
        // AppStart.start.
        shadowOf(list).clickMenuItem(R.id.action_update);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        Activity download = AppStart.start(intent);
        AppStart.awaitFinish(download);
        assertTrue(download.isFinishing());
        // The download's result code and intent are handed back to the list as Android does on
        // return, and idle lets the list react before the caller checks rows.
        shadowOf(list).receiveResult(intent, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
        AppStart.idle();
        return download;
    }

    /** Lays the list out with its last row visible, then lets the list's scroll listener see it stop. */
    private static void scrollToEnd(ListView items) {
        // Selecting the last index should lay that row out, and the assert confirms it is visible
        // before the listener is told.
        items.setSelection(items.getAdapter().getCount() - 1);
        AppStart.idle();
        assertEquals(items.getAdapter().getCount() - 1, items.getLastVisiblePosition());
        // The listener is called directly with SCROLL_STATE_IDLE because no real fling happens in
        // the test.
        shadowOf(items).getOnScrollListener().onScrollStateChanged(items, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppStart.idle();
    }

    /** Types the query into the action-bar SearchView and waits (bounded) for the filtered rows. */
    private static void search(PoetryListActivity list, String query, int expectedRows) throws InterruptedException {
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // With submit false the query is only typed, so filtering runs from the text change.
        searchView.setQuery(query, false);
        ListAdapter adapter = ((ListView) list.findViewById(R.id.items_list_view)).getAdapter();
        // waitFor returns quietly on timeout, so the assert after it is what reports a wrong
        // count.
        waitFor(() -> adapter.getCount() == expectedRows);
        assertEquals(expectedRows, adapter.getCount());
    }

    /**
     * Polls done at most 200 times with a 50 ms sleep between checks, about 10 seconds in all,
     * idling AppStart before each sleep. It returns on timeout without failing and leaves the
     * check to the caller.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            AppStart.idle();
            Thread.sleep(50);
        }
    }
}
