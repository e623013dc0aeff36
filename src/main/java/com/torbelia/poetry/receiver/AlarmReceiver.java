/*
 * Posts a notification showing the title of a random stored poetry when its alarm broadcast
 * arrives, and it schedules or cancels that repeating alarm. setAlarm and cancelAlarm use the
 * AlarmManager and Context stored by the one-argument constructor. onReceive uses only the Context
 * passed to it. setAlarm cancels first, then registers a repeating broadcast aimed at this same
 * class, so each firing comes back to onReceive. Tapping the notification opens
 * PoetryDetailActivity with the chosen poetry, on a back stack built from that activity's declared
 * parents.
 */
package com.torbelia.poetry.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.torbelia.poetry.R;
import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.preference.Preferences;
import com.torbelia.poetry.ui.activity.PoetryDetailActivity;
import com.torbelia.poetry.util.AppConstants;
import com.torbelia.poetry.util.NotificationHelper;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    /**
     * Set only by the Context constructor. The no-argument constructor leaves this field and
     * mContext null, so scheduling calls need an instance built with a Context.
     */
    private AlarmManager mAlarmManager;
    private Context mContext;

    public AlarmReceiver() {
    }

    public AlarmReceiver(Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mContext = context;
    }

    /**
     * Fires the notification with a random poetry when the alarm is received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, including one from the database, is reported and logged instead of
        // escaping the receiver, and no notification is shown.
        try {
            Intent poetryIntent = new Intent(context, PoetryDetailActivity.class);

            DatabaseManager dbManager = new DatabaseManager();
            DatabaseManager.openForRead(context);

            // An empty poetry table or a null random pick ends the call without a notification.
            if (dbManager.rowsCountOfPoetryTable() > 0) {
                Poetry poetry = dbManager.getRandomPoetry();

                if (poetry != null) {
                    String poetryText = poetry.getTitle();
                    poetryIntent.putExtra(AppConstants.ARG_ITEM, poetry);

                    boolean isSoundOn = Preferences.isSoundActive();
                    boolean isVibrateOn = Preferences.isVibrationActive();

                    final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(PoetryDetailActivity.class);
                    stackBuilder.addNextIntent(poetryIntent);

                    // The poetry id is the request code, so different poetries get separate
                    // PendingIntents. A repeat of the same poetry reuses one, and
                    // FLAG_UPDATE_CURRENT replaces its extras with the new intent's extras.
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(poetry.getId(), PendingIntent.FLAG_UPDATE_CURRENT);

                    // From Android 8.0 on, NotificationHelper builds the notification. The sound
                    // and vibration flags read above are applied only in the older branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationHelper notificationHelper = new NotificationHelper(context);
                        Notification.Builder notification = notificationHelper.getNotification(context.getString(R.string.app_name), poetryText);
                        notification.setContentIntent(resultPendingIntent);

                        // The notification id is the poetry id, so a later alarm that picks the
                        // same poetry replaces the earlier notification instead of adding a second
                        // one.
                        notificationHelper.notify(poetry.getId(), notification);
                    } else {

                        // The light blinks dark gray for 3 s on and 3 s off. The vibration pattern
                        // is a 1 s delay, 1 s on and 1 s off. Sound and vibration are null when
                        // their preference is off.
                        Notification notification = new Notification.Builder(context)
                                .setAutoCancel(true)
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText(poetryText)
                                .setTicker(poetryText)
                                .setLights(Color.DKGRAY, 3000, 3000)
                                .setSound(isSoundOn ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null)
                                .setVibrate(isVibrateOn ? new long[]{1000, 1000, 1000} : null)
                                .setSmallIcon(R.drawable.ic_feather)
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_feather))
                                .setWhen(System.currentTimeMillis())
                                .setContentIntent(resultPendingIntent)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .build();

                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        if (manager != null) {
                            manager.notify(poetry.getId(), notification);
                        }
                    }
                }
            }

        } catch (Exception e) {
            FirebaseCrash.report(e);
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Sets the recurring alarm that notifies the user as often as the
     * frequency preference says per day. Overrides the existing alarm.
     */
    public void setAlarm() {
        Log.w(TAG, "Alarm set.");
        // Cancelling first keeps only one alarm scheduled when setAlarm is called again, for
        // example after the frequency changes.
        cancelAlarm();

        Intent intent = new Intent(mContext, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();

        // The frequency is a count per day. With 4, the interval is 86,400,000 / 4 = 21,600,000
        // ms, which is every six hours.
        long notificationInterval = AlarmManager.INTERVAL_DAY / Preferences.getFrequency();

        // The first trigger is the current time, and RTC_WAKEUP wakes the device. Because the
        // alarm is inexact, the system may shift firings to batch them.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                notificationInterval, pi);

        // Enable {@code DeviceBootReceiver} to automatically restart the alarm
        // when the device is rebooted.
        ComponentName receiver = new ComponentName(mContext, DeviceBootReceiver.class);
        PackageManager pm = mContext.getPackageManager();

        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Cancels the alarm.
     */
    public void cancelAlarm() {
        Log.w(TAG, "Alarm canceled.");

        Intent intent = new Intent(mContext, AlarmReceiver.class);
        // The intent is built the same way as in setAlarm (same target class, request code 0), so
        // both methods refer to the same broadcast.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // This is null when the no-argument constructor was used, and the cancel is then skipped.
        if (mAlarmManager != null) {
            mAlarmManager.cancel(sender);
        }
    }
}
