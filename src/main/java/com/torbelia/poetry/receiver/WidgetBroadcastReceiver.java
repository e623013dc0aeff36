package com.torbelia.poetry.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.ui.activity.PoetryDetailActivity;
import com.torbelia.poetry.widget.WidgetProvider;

/**
 * Refreshes the widget on time or timezone changes and widget updates, and opens a poetry when the
 * widget is clicked.
 */
public class WidgetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                || action.equals(Intent.ACTION_TIME_CHANGED)
                || action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Without the extra the id falls back to 0, so the time-change broadcasts update
            // widget 0.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            WidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId);
        } else if (action.equals("ACTION_WIDGET_CLICK")) {
            Poetry item = (Poetry) intent.getSerializableExtra("item");

            Intent poetryIntent = new Intent(context, PoetryDetailActivity.class);
            poetryIntent.putExtra("item", item);
            // A receiver has no task of its own, so a new task flag is needed to start an activity
            // from here.
            poetryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(poetryIntent);
        }
    }
}
