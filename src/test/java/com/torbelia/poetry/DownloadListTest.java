package com.torbelia.poetry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import service.PoetryService;

@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {

    @Test
    public void emptyTableDownloadsThenListsLoadsMoreSearchesAndUpdates() throws Exception {
        PoetryListActivity list = AppStart.launch(false);
        DatabaseManager db = new DatabaseManager();
        assertEquals(9, db.rowsCountOfPoetryTable());
        assertEquals(4, db.rowsCountOfPoetTable());
        ListView items = list.findViewById(R.id.items_list_view);
        assertEquals(20, items.getAdapter().getCount());
        assertEquals(24, Preferences.getFrequency());
        AlarmManager alarms = (AlarmManager) list.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

        scrollToEnd(items);
        assertEquals(31, items.getAdapter().getCount());

        search(list, "Merdiven", 1);
        assertEquals("Merdiven", ((Poetry) items.getAdapter().getItem(0)).getTitle());

        shadowOf(list).clickMenuItem(R.id.action_update);
        Intent download = shadowOf(list).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
    }

    @Test
    public void serviceDownStoresNothingAndShowsNotFound() throws Exception {
        int port = AppStart.SERVICE.port();
        AppStart.SERVICE.stop();
        try {
            PoetryListActivity list = AppStart.launch(false);
            assertEquals(0, new DatabaseManager().rowsCountOfPoetryTable());
            assertEquals(0, ((ListView) list.findViewById(R.id.items_list_view)).getAdapter().getCount());
            TextView empty = list.findViewById(R.id.no_items_text_view);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(list.getString(R.string.not_found_poetry), empty.getText().toString());
        } finally {
            PoetryService.start(port, Paths.get("stubs/service/poetry-data.txt"));
        }
    }

    @Test
    public void blockedPoetsAreLeftOutAndSearchMatchesTitlesOnly() throws Exception {
        PoetryListActivity list = AppStart.launch(false);
        // "seni" is in the title "Bana Seni Gerek" and in the text of "Dağlar ile Taşlar ile"
        search(list, "seni", 1);
        assertEquals("Bana Seni Gerek", ((Poetry) ((ListView) list.findViewById(R.id.items_list_view)).getAdapter().getItem(0)).getTitle());

        DatabaseManager db = new DatabaseManager();
        db.insertBlockedPoet(1);
        db.insertBlockedPoet(2);
        PoetryListActivity fresh = Robolectric.buildActivity(PoetryListActivity.class).setup().get();
        AppStart.idle();
        ListView items = fresh.findViewById(R.id.items_list_view);
        assertTrue(items.getAdapter().getCount() > 0);
        scrollToEnd(items);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            assertTrue(((Poetry) items.getAdapter().getItem(i)).getPoetId() > 2);
        }
    }

    /** Lays the list out with its last row visible, then lets the list's scroll listener see it stop. */
    private static void scrollToEnd(ListView items) {
        items.setSelection(items.getAdapter().getCount() - 1);
        AppStart.idle();
        assertEquals(items.getAdapter().getCount() - 1, items.getLastVisiblePosition());
        shadowOf(items).getOnScrollListener().onScrollStateChanged(items, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppStart.idle();
    }

    /** Types the query into the action-bar SearchView and waits (bounded) for the filtered rows. */
    private static void search(PoetryListActivity list, String query, int expectedRows) throws InterruptedException {
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        searchView.setQuery(query, false);
        ListAdapter adapter = ((ListView) list.findViewById(R.id.items_list_view)).getAdapter();
        waitFor(() -> adapter.getCount() == expectedRows);
        assertEquals(expectedRows, adapter.getCount());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            AppStart.idle();
            Thread.sleep(50);
        }
    }
}
