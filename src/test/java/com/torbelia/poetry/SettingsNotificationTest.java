/*
 * Checks the settings screen and the daily notification. Toggling notifications and changing the
 * frequency reshape the single alarm, and font, text size and night mode reach PoetryApp and the
 * theme. Choosing English replaces the poems after a new download, and the alarm posts a poem
 * notification that a boot sets again. Settings are driven as a user would, by clicking
 * preferences and picking from the list dialog, and the results are read from Robolectric's alarm,
 * notification, package and dialog shadows. alarm asserts that at most one alarm exists, so every
 * check also guards against a duplicate.
 */
package com.torbelia.poetry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static com.torbelia.poetry.ui.fragment.PoetryListFragment.mAdapter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;
import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.preference.Preferences;
import com.torbelia.poetry.receiver.AlarmReceiver;
import com.torbelia.poetry.receiver.DeviceBootReceiver;
import com.torbelia.poetry.ui.activity.DownloadActivity;
import com.torbelia.poetry.ui.activity.PoetryDetailActivity;
import com.torbelia.poetry.ui.activity.PoetryListActivity;
import com.torbelia.poetry.util.FontCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsNotificationTest {

    /**
     * Milliseconds in a day; each interval is DAY divided by the daily frequency, so 24 gives
     * 3,600,000.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseManager db = new DatabaseManager();

    @Test
    public void settingsChangesReachTheListScreen() throws Exception {
        PoetryListActivity list = AppStart.launch(false);
        PreferenceFragmentCompat settings = openSettings(list);
        assertEquals(DAY / 24, alarm().interval); // set by the first download

        click(settings, "notification");
        // Turning notifications off cancels the alarm, and turning them back on sets it again at
        // the kept frequency of 24.
        assertNull(alarm());
        click(settings, "notification");
        assertEquals(DAY / 24, alarm().interval);
        choose(settings, "frequency", "4");
        // A frequency of 4 gives 86,400,000 / 4 = 21,600,000 ms.
        assertEquals(DAY / 4, alarm().interval);

        choose(settings, "font", "GreatVibes-Regular.ttf");
        // assertSame requires the typeface to be the cached FontCache instance, not just an equal
        // one.
        assertSame(FontCache.getInstance().get(app, "GreatVibes-Regular.ttf"), PoetryApp.TYPE_FACE);
        choose(settings, "text_size", "large");
        assertEquals(R.style.TextAppearance_AppCompat_Large, PoetryApp.TEXT_APPEARANCE);

        click(settings, "night_mode");
        // The theme is read from the list activity running now, through its non-public
        // getThemeResId.
        assertEquals(R.style.AppTheme_Dark, (int) ReflectionHelpers.callInstanceMethod(current(list), "getThemeResId"));
    }

    @Test
    public void englishReplacesThePoemsWithEnglishOnes() throws Exception {
        PoetryListActivity list = AppStart.launch(false);
        choose(openSettings(list), "language", "en");
        Activity now = current(list);
        // Switching the language empties the poem table before the new download.
        assertEquals(0, db.rowsCountOfPoetryTable());

        Intent download;
        // Intents started through the application are drained until the DownloadActivity one.
        do {
            download = shadowOf(app).getNextStartedActivity(); // sign-in (first run), then the download
        } while (!download.getComponent().getClassName().equals(DownloadActivity.class.getName()));
        Activity downloading = AppStart.start(download);
        AppStart.awaitFinish(downloading);
        // The result goes to the activity that was running after the switch, which was read before
        // the download.
        shadowOf(now).receiveResult(download, shadowOf(downloading).getResultCode(), shadowOf(downloading).getResultIntent());
        AppStart.idle();

        assertEquals(7, db.rowsCountOfPoetryTable());
        assertEquals("The Tyger", db.getPoetryById(1).getTitle());
        assertFalse(mAdapter.isEmpty());
    }

    @Test
    public void alarmNotifiesAPoemAndBootSetsItAgain() throws Exception {
        AppStart.launch(false);
        PackageManager pm = app.getPackageManager();
        ComponentName boot = new ComponentName(app, DeviceBootReceiver.class);
        // The boot receiver is disabled first, so the later check shows that setAlarm enabled it.
        pm.setComponentEnabledSetting(boot, COMPONENT_ENABLED_STATE_DISABLED, 0);
        Preferences.setFrequency(2);

        new AlarmReceiver(app).setAlarm();
        ScheduledAlarm alarm = alarm();
        // A frequency of 2 gives half a day, 43,200,000 ms.
        assertEquals(DAY / 2, alarm.interval);
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // The saved intent is delivered by hand to a new receiver because the alarm never fires in
        // the test.
        new AlarmReceiver().onReceive(app, fired);
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        String text = posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntents()[1]; // after its parent, the list
        assertEquals(PoetryDetailActivity.class.getName(), open.getComponent().getClassName());
        Poetry poem = (Poetry) open.getSerializableExtra("item");
        // The notification's text is the title of the poem it opens.
        assertEquals(db.getPoetryById(poem.getId()).getTitle(), text);

        new AlarmReceiver(app).cancelAlarm();
        // With notifications inactive a boot leaves no alarm, and once they are active a boot sets
        // it again at frequency 2.
        Preferences.setNotificationActive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppStart.idle();
        assertNull(alarm());
        Preferences.setNotificationActive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppStart.idle();
        assertEquals(DAY / 2, alarm().interval);
    }

    private static PreferenceFragmentCompat openSettings(PoetryListActivity list) throws Exception {
        list.onNavigationItemSelected(((NavigationView) list.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        AppCompatActivity settings = (AppCompatActivity) AppStart.start(shadowOf(list).getNextStartedActivity());
        // The settings activity hosts its preference fragment in android.R.id.content.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(PreferenceFragmentCompat settings, String key) {
        settings.findPreference(key).performClick();
        AppStart.idle();
    }

    /** Picks a value in a list preference's dialog, as a user does. */
    private static void choose(PreferenceFragmentCompat settings, String key, String value) {
        ListPreference preference = settings.findPreference(key);
        click(settings, key);
        // The list preference's dialog is the latest dialog shown, and the row at the value's
        // index is clicked. findIndexOfValue gives -1 for a value not in the list.
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int index = preference.findIndexOfValue(value);
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        AppStart.idle();
    }

    /** The list activity running now, after any recreate. */
    private static Activity current(Activity list) {
        // The activity shadow keeps its ActivityController in the private field controller, and
        // get on it returns the instance running now.
        return ReflectionHelpers.<ActivityController<?>>getField(shadowOf(list), "controller").get();
    }

    /** The one alarm (only AlarmReceiver sets any), or null. */
    private ScheduledAlarm alarm() {
        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // More than one alarm fails here, so each caller also checks that no duplicate was set.
        assertTrue(alarms.size() <= 1);
        return alarms.isEmpty() ? null : alarms.get(0);
    }
}
