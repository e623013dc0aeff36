package com.torbelia.poetry.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbelia.poetry.preference.Preferences;

/**
 * Sets the daily alarm again after a reboot; enabled by AlarmReceiver.setAlarm().
 */
public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && Preferences.isNotificationActive()) {
            new AlarmReceiver(context).setAlarm();
        }
    }
}
