package com.torbelia.poetry.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.torbelia.poetry.PoetryApp;
import com.torbelia.poetry.R;
import com.torbelia.poetry.preference.Preferences;
import com.torbelia.poetry.util.AppConstants;
import com.torbelia.poetry.util.FontCache;

/**
 * Preference screen on R.xml.preferences; tells PoetryListActivity of theme, language and
 * notification changes through the AppConstants.Actions broadcasts.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            for (String key : new String[]{"language", "night_mode", "notification", "frequency", "font", "text_size"}) {
                findPreference(key).setOnPreferenceChangeListener(this);
            }
        }

        /**
         * Runs before the new value is stored; the broadcasts arrive after it is.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            switch (preference.getKey()) {
                case "language":
                    send(AppConstants.Actions.SETTING_CHANGED_LANGUAGE, (String) newValue);
                    break;
                case "night_mode":
                    send(AppConstants.Actions.SETTING_CHANGED_THEME, null);
                    break;
                case "notification":
                    sendNotificationChanged((Boolean) newValue);
                    break;
                case "frequency":
                    sendNotificationChanged(Preferences.isNotificationActive());
                    break;
                case "font":
                    PoetryApp.TYPE_FACE = FontCache.getInstance().get(getContext(), (String) newValue);
                    break;
                case "text_size":
                    PoetryApp.TEXT_APPEARANCE = Preferences.getTextAppearance((String) newValue);
                    break;
            }
            return true;
        }

        private void send(String action, String extra) {
            Intent intent = new Intent(action).setPackage(requireContext().getPackageName());
            intent.putExtra(action, extra);
            requireContext().sendBroadcast(intent);
        }

        private void sendNotificationChanged(boolean active) {
            Intent intent = new Intent(AppConstants.Actions.SETTING_CHANGED_NOTIFICATION)
                    .setPackage(requireContext().getPackageName());
            intent.putExtra(AppConstants.Actions.SETTING_CHANGED_NOTIFICATION, active);
            requireContext().sendBroadcast(intent);
        }
    }
}
