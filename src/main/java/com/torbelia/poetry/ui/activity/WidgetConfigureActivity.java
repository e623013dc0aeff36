package com.torbelia.poetry.ui.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.torbelia.poetry.R;
import com.torbelia.poetry.widget.WidgetProvider;

/**
 * Started when a widget is added: the chosen background colour is saved for that widget id.
 */
public class WidgetConfigureActivity extends AppCompatActivity {

    private static final String PREFS_NAME = "com.torbelia.poetry.widget.WidgetProvider";
    private static final String PREF_PREFIX_KEY = "appwidget_color_";

    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Backing out leaves the widget unplaced.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_widget_configure);

        mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    /**
     * Click handler of the colour buttons; each button's tag holds its colour.
     */
    public void onColorClick(View view) {
        getSharedPreferences(PREFS_NAME, 0).edit()
                .putInt(PREF_PREFIX_KEY + mAppWidgetId, Color.parseColor((String) view.getTag()))
                .apply();

        WidgetProvider.updateAppWidget(this, AppWidgetManager.getInstance(this), mAppWidgetId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    public static int loadColorPref(Context context, int appWidgetId) {
        return context.getSharedPreferences(PREFS_NAME, 0).getInt(PREF_PREFIX_KEY + appWidgetId, Color.WHITE);
    }

    public static void deleteColorPref(Context context, int appWidgetId) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().remove(PREF_PREFIX_KEY + appWidgetId).apply();
    }
}
