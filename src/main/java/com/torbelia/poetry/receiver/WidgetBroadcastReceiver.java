/*
 * Redraws the provider's widgets on time, time-zone or widget-update broadcasts, and opens
 * PoetryDetailActivity for the poetry carried by a widget click; any other action is ignored.
 */
package com.torbelia.poetry.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.ui.activity.PoetryDetailActivity;
import com.torbelia.poetry.util.AppConstants;
import com.torbelia.poetry.widget.WidgetProvider;

public class WidgetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                || action.equals(Intent.ACTION_TIME_CHANGED)
                || action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The refresh tap names its widget; the time-change broadcasts name none, so every
            // widget of the provider is updated.
            int[] appWidgetIds = intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)
                    ? new int[]{intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)}
                    : appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
            for (int appWidgetId : appWidgetIds) {
                WidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId);
            }
        } else if (action.equals(AppConstants.Actions.WIDGET_CLICK)) {
            // The clicked poetry arrives as a serializable extra and is passed on unchanged. A
            // missing extra yields null, which is forwarded as is.
            Poetry item = (Poetry) intent.getSerializableExtra(AppConstants.ARG_ITEM);

            Intent poetryIntent = new Intent(context, PoetryDetailActivity.class);
            poetryIntent.putExtra(AppConstants.ARG_ITEM, item);
            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a receiver's
            // Context rather than from an Activity.
            poetryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(poetryIntent);
        }
    }
}
