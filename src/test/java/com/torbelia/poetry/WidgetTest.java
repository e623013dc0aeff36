/*
 * A single Robolectric test that follows a home-screen widget through its life: creation,
 * configuration, redraws, a tap and deletion. It creates the widget through
 * ShadowAppWidgetManager, runs the configure activity and picks its last colour button. It then
 * checks the widget's background and middle-dot title, then redraws from a time-change broadcast
 * and from the refresh image. After that, a tap must open the shown poem, which is checked against
 * DatabaseManager, and deleting the widget must drop its stored colour.
 */
package com.torbelia.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.ui.activity.PoetryDetailActivity;
import com.torbelia.poetry.ui.activity.WidgetConfigureActivity;
import com.torbelia.poetry.widget.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void widgetIsConfiguredShowsAPoemRefreshesOpensItAndForgetsItsColourWhenDeleted() throws Exception {
        AppStart.launch(false);
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The shadow creates an id for the provider with the given layout. That id is passed to
        // the configure activity and then to every view lookup.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.app_widget);

        // The host starts the configure activity named in widget_info for the new widget id.
        Activity configure = AppStart.start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // The first child of the content view is taken as the row of colour buttons. The last
        // button is chosen, and its tag must be a string Color.parseColor accepts.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) configure.findViewById(android.R.id.content)).getChildAt(0);
        View button = buttons.getChildAt(buttons.getChildCount() - 1);
        int colour = Color.parseColor((String) button.getTag());
        button.performClick();
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        // The result must be RESULT_OK with the same widget id, which is what an app widget host
        // expects from a configure activity.
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        View widget = widgets.getViewFor(id);
        assertEquals(colour, background(widget));
        // A title ending in a middle dot is taken as the sign that the provider drew the widget.
        assertTrue(text(widget, R.id.app_widget_title_text_view).endsWith("\u00b7"));

        // A time change names no widget: every widget of the app is redrawn.
        ((TextView) widget.findViewById(R.id.app_widget_title_text_view)).setText("");
        // The title was blanked first, so the dot check can pass only if the time-change broadcast
        // redrew this widget.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        AppStart.idle();
        // The view is fetched again after idling instead of reusing the old reference.
        widget = widgets.getViewFor(id);
        assertTrue(text(widget, R.id.app_widget_title_text_view).endsWith("\u00b7"));

        // Refresh: blank the title, tap the refresh image, the receiver redraws the widget.
        ((TextView) widget.findViewById(R.id.app_widget_title_text_view)).setText("");
        widget.findViewById(R.id.app_widget_refresh_image_view).performClick();
        AppStart.idle();
        widget = widgets.getViewFor(id);
        String title = text(widget, R.id.app_widget_title_text_view);
        String poet = text(widget, R.id.app_widget_poet_text_view);
        // The title is passed as the failure message, so a failed check shows the text that was
        // drawn.
        assertTrue(title, title.endsWith("\u00b7"));
        assertEquals(colour, background(widget));

        // A tap on the widget opens the poem it shows.
        shadowOf(app).clearNextStartedActivities();
        // Earlier starts were cleared just above, so the next started activity can only come from
        // this tap.
        widget.findViewById(R.id.app_widget_layout).performClick();
        AppStart.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("tap on the widget started nothing", started);
        assertEquals(PoetryDetailActivity.class.getName(), started.getComponent().getClassName());
        Poetry item = (Poetry) started.getSerializableExtra("item");
        assertNotNull(item);
        DatabaseManager database = new DatabaseManager();
        // openForRead is static and is called before the instance's lookups below.
        DatabaseManager.openForRead(app);
        assertEquals(item.getTitle(), database.getPoetryById(item.getId()).getTitle());
        // Titles of more than three words are cut to three words plus "...  ·", e.g. "A B C D"
        // gives "A B C...  ·". Shorter titles keep all their words plus "  ·", e.g. "A B" gives "A
        // B  ·".
        String[] words = item.getTitle().split(" ");
        String shownTitle = words.length > 3
                ? words[0] + " " + words[1] + " " + words[2] + "...  \u00b7" : item.getTitle() + "  \u00b7";
        assertEquals(shownTitle, title);
        assertEquals(database.getPoetById(item.getPoetId()).getName(), poet);

        // The host deletes the widget: the provider receives APPWIDGET_DELETED and drops the colour.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, WidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // After deletion the test expects WHITE for this id. That only shows the colour was
        // dropped if the last button's colour is not white.
        assertEquals(Color.WHITE, WidgetConfigureActivity.loadColorPref(app, id));
    }

    private static int background(View widget) {
        // Fails with a cast error if the layout's background is not a plain ColorDrawable.
        return ((ColorDrawable) widget.findViewById(R.id.app_widget_layout).getBackground()).getColor();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
