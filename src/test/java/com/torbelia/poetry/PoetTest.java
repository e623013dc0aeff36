/*
 * Exercises the drawer items and the poet screens: the poem of the day and a random poem, the
 * sorted and searchable poet list, one poet's screen with its poems and the about text from the
 * service, and blocking a poet. Screens are reached by choosing drawer items or by starting
 * intents through AppStart. What a screen starts is read back with started and item, which assert
 * the target class and take the "item" extra. The blocking test clears the poetryOfTheDay table
 * between draws to force new picks, and then calls getPoetryOfTheDay on a daemon thread with a
 * 20-second limit.
 */
package com.torbelia.poetry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poet;
import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.ui.activity.PoetDetailActivity;
import com.torbelia.poetry.ui.activity.PoetListActivity;
import com.torbelia.poetry.ui.activity.PoetryDetailActivity;
import com.torbelia.poetry.ui.activity.PoetryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PoetTest {

    @Test
    public void poemOfTheDayStaysTheSameAndRandomPoemIsAStoredOne() throws Exception {
        PoetryListActivity list = AppStart.launch(false);
        drawer(list, R.id.nav_poetry_of_the_day);
        // The first pick is kept, and two more selections must return the same id.
        Poetry today = (Poetry) item(list, PoetryDetailActivity.class);
        for (int i = 0; i < 2; i++) {
            drawer(list, R.id.nav_poetry_of_the_day);
            assertEquals(today.getId(), ((Poetry) item(list, PoetryDetailActivity.class)).getId());
        }
        drawer(list, R.id.nav_random);
        Poetry random = (Poetry) item(list, PoetryDetailActivity.class);
        // The random poem must be a stored one, so its title matches the stored row with the same
        // id.
        assertEquals(new DatabaseManager().getPoetryById(random.getId()).getTitle(), random.getTitle());
    }

    @Test
    public void poetsAreListedSortedWithImagesSearchableAndOpenTheirScreen() throws Exception {
        PoetryListActivity list = AppStart.launch(false);
        drawer(list, R.id.nav_poets);
        Activity poets = AppStart.start(started(list, PoetListActivity.class));
        ListView rows = poets.findViewById(R.id.items_list_view);
        // The 4 stored poets are expected in alphabetical order.
        String[] names = {"Ahmet Haşim", "Karacaoğlan", "Pir Sultan Abdal", "Yunus Emre"};
        assertEquals(names.length, rows.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((Poet) rows.getAdapter().getItem(i)).getName());
            ImageView image = rows.getChildAt(i).findViewById(R.id.poet_image_view);
            // Each image is polled with waitFor because it may arrive after the row is bound.
            DownloadListTest.waitFor(() -> image.getDrawable() != null);
            assertNotNull(image.getDrawable());
        }
        rows.getAdapter().getView(0, null, rows);
        assertFalse(rows.isLayoutRequested()); // binding a row asks for no new layout

        Menu menu = ((Toolbar) poets.findViewById(R.id.toolbar)).getMenu();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("yunus", false);
        // "yunus" in lower case must still match Yunus Emre.
        DownloadListTest.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals("Yunus Emre", ((Poet) item(poets, PoetDetailActivity.class)).getName());
    }

    @Test
    public void poetScreenListsThePoetsPoemsAndShowsAboutFromTheService() throws Exception {
        Activity detail = poetScreen(AppStart.launch(false), 4);
        ListView poems = detail.findViewById(R.id.items_list_view);
        // Poet 4 has 2 poems, and row 1 is Merdiven.
        assertEquals(2, poems.getAdapter().getCount());
        assertEquals("Bir Günün Sonunda Arzu", ((Poetry) poems.getAdapter().getItem(0)).getTitle());
        poems.performItemClick(poems.getChildAt(1), 1, 1);
        assertEquals("Merdiven", ((Poetry) item(detail, PoetryDetailActivity.class)).getTitle());

        TextView about = detail.findViewById(R.id.about_text_view);
        // The about text arrives later from the service, so it is polled until it is non-empty.
        DownloadListTest.waitFor(() -> about.getText().length() > 0);
        assertEquals("Türk sembolist şiirinin öncüsü (1884-1933). \"Göl Saatleri\" ve \"Piyale\" kitaplarıyla tanınır.",
                about.getText().toString());
    }

    @Test
    public void blockingLeavesThePoetOutUntilUnblocked() throws Exception {
        PoetryListActivity list = AppStart.launch(false);
        Activity detail = poetScreen(list, 4);
        DatabaseManager db = new DatabaseManager();
        Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();

        // Blocking swaps which menu item is visible and shows a snackbar whose action undoes the
        // block.
        shadowOf(detail).clickMenuItem(R.id.action_block);
        AppStart.idle();
        assertTrue(db.isBlockedPoet(4));
        assertTrue(menu.findItem(R.id.action_unblock).isVisible());
        assertFalse(menu.findItem(R.id.action_block).isVisible());
        detail.findViewById(R.id.snackbar_action).performClick();
        AppStart.idle();
        assertFalse(db.isBlockedPoet(4));
        assertTrue(menu.findItem(R.id.action_block).isVisible());

        // The poet is blocked again, and a new list activity must then leave out every poem by
        // poet 4.
        shadowOf(detail).clickMenuItem(R.id.action_block);
        ListView fresh = Robolectric.buildActivity(PoetryListActivity.class).setup().get().findViewById(R.id.items_list_view);
        for (int i = 0; i < fresh.getAdapter().getCount(); i++) {
            assertNotEquals(4, ((Poetry) fresh.getAdapter().getItem(i)).getPoetId());
        }
        // With poet 4 blocked, none of 20 fresh draws may be one of its poems.
        assertFalse(poemOfTheDayBy(db, 4, 20));

        shadowOf(detail).clickMenuItem(R.id.action_unblock);
        assertFalse(db.isBlockedPoet(4));
        // After unblocking, at least one of 50 fresh draws must be by poet 4.
        assertTrue(poemOfTheDayBy(db, 4, 50));

        // With every poet blocked there is no poem of the day to pick.
        for (int poetId = 1; poetId <= 4; poetId++) {
            db.insertBlockedPoet(poetId);
        }
        // The stored pick is cleared so that getPoetryOfTheDay has to draw again with no poet
        // left.
        DatabaseManager.openForWrite(RuntimeEnvironment.getApplication()).delete("poetryOfTheDay", null, null);
        // The call runs on a daemon thread and is awaited for 20 seconds, so a draw that never
        // returns fails by timeout instead of hanging the test or keeping the JVM alive.
        ExecutorService thread = Executors.newSingleThreadExecutor(runnable -> {
            Thread daemon = new Thread(runnable);
            daemon.setDaemon(true);
            return daemon;
        });
        assertNull(thread.submit(db::getPoetryOfTheDay).get(20, TimeUnit.SECONDS));
    }

    // today's pick is cleared before each draw
    private static boolean poemOfTheDayBy(DatabaseManager db, int poetId, int days) {
        boolean found = false;
        for (int i = 0; i < days; i++) {
            DatabaseManager.openForWrite(RuntimeEnvironment.getApplication()).delete("poetryOfTheDay", null, null);
            // The |= keeps every one of the days draws going even after a match.
            found |= db.getPoetryOfTheDay().getPoetId() == poetId;
        }
        return found;
    }

    private static Activity poetScreen(PoetryListActivity list, int poetId) throws Exception {
        // Opens the poet screen directly, passing the stored Poet under "item" and skipping the
        // poet list.
        return AppStart.start(new Intent(list, PoetDetailActivity.class)
                .putExtra("item", new DatabaseManager().getPoetById(poetId)));
    }

    private static void drawer(PoetryListActivity list, int itemId) {
        list.onNavigationItemSelected(((NavigationView) list.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
    }

    private static Object item(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each started intent can be read
        // only once.
        return started(from, expected).getSerializableExtra("item");
    }

    private static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
