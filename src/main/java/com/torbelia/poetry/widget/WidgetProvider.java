/*
 * Draws home-screen widgets that show a random poem from the local database, trimmed to fit, with
 * the update time and the poet's name. Two taps send broadcasts to WidgetBroadcastReceiver.
 * onUpdate redraws every widget through updateAppWidget. onDeleted removes each widget's stored
 * background colour. onEnabled turns the receiver component on with the first widget and
 * onDisabled turns it off after the last. updateAppWidget also writes the poem count into the
 * static PoetryListFragment.mPoetryNum, which other code shares.
 */
package com.torbelia.poetry.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.torbelia.poetry.R;
import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poet;
import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.receiver.WidgetBroadcastReceiver;
import com.torbelia.poetry.ui.activity.WidgetConfigureActivity;
import com.torbelia.poetry.ui.fragment.PoetryListFragment;
import com.torbelia.poetry.util.AppConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetProvider extends AppWidgetProvider {

    private final String TAG = WidgetProvider.class.getSimpleName();

    /**
     * Static, so code outside the provider can redraw one widget. When the table is empty or no
     * random poem comes back, nothing is sent and the widget keeps its old content.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Calendar cal = Calendar.getInstance();

        // The background colour is stored per widget id by the configure screen.
        int bgColor = WidgetConfigureActivity.loadColorPref(context, appWidgetId);

        DatabaseManager databaseManager = new DatabaseManager();
        Poetry poetry;
        // The database is opened for reading before the row count and the queries below.
        DatabaseManager.openForRead(context);

        PoetryListFragment.mPoetryNum = databaseManager.rowsCountOfPoetryTable();

        if (PoetryListFragment.mPoetryNum > 0) {
            poetry = databaseManager.getRandomPoetry();

            if (poetry != null) {

                Poet poet = databaseManager.getPoetById(poetry.getPoetId());

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

                views.setInt(R.id.app_widget_layout, "setBackgroundColor", bgColor);

                String[] words = poetry.getTitle().split(" ");

                // Titles of more than three words keep the first three, so "The Rose In Winter"
                // shows "The Rose In...  ·". Splitting on single spaces means a double space
                // counts as an empty word.
                if (words.length > 3) {
                    views.setTextViewText(R.id.app_widget_title_text_view, words[0] + " " + words[1] + " " + words[2] + "...  " + "\u00b7");
                } else {
                    views.setTextViewText(R.id.app_widget_title_text_view, poetry.getTitle() + "  " + "\u00b7");
                }

                views.setTextViewText(R.id.app_widget_time_text_view, dateFormat.format(cal.getTime()));
                views.setTextViewText(R.id.app_widget_poet_text_view, poet.getName());

                String[] lines = poetry.getContent().split("\n");
                // More than four lines keeps the first four plus "..."; exactly four lines are
                // shown whole.
                if (lines.length > 4) {
                    views.setTextViewText(R.id.app_widget_poetry_text_view, lines[0] + "\n"
                            + lines[1] + "\n" + lines[2] + "\n" + lines[3] + "...");
                } else {
                    views.setTextViewText(R.id.app_widget_poetry_text_view, poetry.getContent());
                }

                // refresh image view
                imageViewRefreshClick(context, views, appWidgetId);
                layoutClick(context, views, poetry, appWidgetId);

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, views);

            }
        }

    }

    /**
     * A tap on the widget background sends WIDGET_CLICK with the poem that is shown. The widget id
     * as request code gives one PendingIntent per widget, and FLAG_UPDATE_CURRENT replaces its
     * extras with the newest poem on each redraw.
     */
    private static void layoutClick(Context context, RemoteViews views, Poetry poetry, int appWidgetId) {
        Intent refreshIntent = new Intent(context, WidgetBroadcastReceiver.class);
        refreshIntent.setAction(AppConstants.Actions.WIDGET_CLICK);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // This putExtra overload needs Poetry to be Parcelable or Serializable.
        refreshIntent.putExtra(AppConstants.ARG_ITEM, poetry);
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.app_widget_layout, refreshPendingIntent);
    }

    /**
     * The refresh icon sends the standard update action to the receiver, not to this provider. It
     * uses the same request code as layoutClick, but the actions differ, so the two PendingIntents
     * do not overwrite each other.
     */
    private static void imageViewRefreshClick(Context context, RemoteViews views, int appWidgetId) {
        Intent refreshIntent = new Intent(context, WidgetBroadcastReceiver.class);
        refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.app_widget_refresh_image_view, refreshPendingIntent);
    }

    private static int getCellsForSize(int size) {
        int n = 2;
        while (70 * n - 30 < size) {
            ++n;
        }
        return n - 1;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        Log.d(TAG, "onUpdate");
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(TAG, "onDeleted");
        for (int appWidgetId : appWidgetIds) {
            // Drops the stored colour of each removed widget.
            WidgetConfigureActivity.deleteColorPref(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled");
        // Enabling the receiver component here lets it get the widget's tap broadcasts;
        // DONT_KILL_APP keeps the running process alive.
        ComponentName receiver = new ComponentName(context, WidgetBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
        ComponentName name = new ComponentName(context.getApplicationContext(), WidgetBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

}
