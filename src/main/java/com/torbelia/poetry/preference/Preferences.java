package com.torbelia.poetry.preference;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.torbelia.poetry.PoetryApp;
import com.torbelia.poetry.R;
import com.torbelia.poetry.util.AppConstants;

/**
 * Static access to the default shared preferences; the keys match res/xml/preferences.xml.
 */
public class Preferences {

    private static final String FIRST_RUN = "first_run";
    private static final String PREMIUM = "premium";
    private static final String NIGHT_MODE = "night_mode";
    private static final String NOTIFICATION = "notification";
    private static final String FREQUENCY = "frequency";
    private static final String SOUND = "sound";
    private static final String VIBRATION = "vibration";
    private static final String FONT = "font";
    private static final String TEXT_SIZE = "text_size";

    private static SharedPreferences get() {
        return PreferenceManager.getDefaultSharedPreferences(PoetryApp.getInstance());
    }

    public static boolean isFirstRun() {
        return get().getBoolean(FIRST_RUN, true);
    }

    public static void setFirstRun(boolean firstRun) {
        get().edit().putBoolean(FIRST_RUN, firstRun).apply();
    }

    public static boolean isPremium() {
        return get().getBoolean(PREMIUM, false);
    }

    public static boolean isNightModeActive() {
        return get().getBoolean(NIGHT_MODE, false);
    }

    public static boolean isNotificationActive() {
        return get().getBoolean(NOTIFICATION, true);
    }

    public static void setNotificationActive(boolean active) {
        get().edit().putBoolean(NOTIFICATION, active).apply();
    }

    /**
     * Notifications a day; stored as a string, as the list preference keeps it.
     */
    public static int getFrequency() {
        return Integer.parseInt(get().getString(FREQUENCY, "1"));
    }

    public static void setFrequency(int frequency) {
        get().edit().putString(FREQUENCY, String.valueOf(frequency)).apply();
    }

    public static boolean isSoundActive() {
        return get().getBoolean(SOUND, true);
    }

    public static boolean isVibrationActive() {
        return get().getBoolean(VIBRATION, true);
    }

    public static String getLanguage() {
        return get().getString(AppConstants.SELECTED_LANGUAGE, "tr");
    }

    public static void setLanguage(String language) {
        get().edit().putString(AppConstants.SELECTED_LANGUAGE, language).apply();
    }

    /**
     * File name of the chosen font under assets/fonts.
     */
    public static String getFont() {
        return get().getString(FONT, "Lora-Regular.ttf");
    }

    public static String getTextSize() {
        return get().getString(TEXT_SIZE, "medium");
    }

    /**
     * Text appearance style for a text-size value: small, medium or large.
     */
    public static int getTextAppearance(String textSize) {
        switch (textSize) {
            case "small":
                return R.style.TextAppearance_AppCompat_Small;
            case "large":
                return R.style.TextAppearance_AppCompat_Large;
            default:
                return R.style.TextAppearance_AppCompat_Medium;
        }
    }
}
