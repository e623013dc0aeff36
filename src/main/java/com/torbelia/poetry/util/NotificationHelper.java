/*
 * Wraps a Context to create the poetry notification channel and to build and post notifications on
 * it, with the NotificationManager looked up lazily and reused.
 */
package com.torbelia.poetry.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import com.torbelia.poetry.R;

public class NotificationHelper extends ContextWrapper {

    public static final String POETRY_CHANNEL = "default";

    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);

        // Channels exist only from API 26. The channel has high importance, a grey light, a custom
        // vibration pattern and is fully visible on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel poetryChannel = new NotificationChannel(POETRY_CHANNEL,
                    getString(R.string.noti_channel_poetry), NotificationManager.IMPORTANCE_HIGH);
            poetryChannel.setLightColor(Color.GRAY);
            poetryChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 500, 200, 500});
            poetryChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            getManager().createNotificationChannel(poetryChannel);
        }
    }

    /**
     * Returns an unposted builder on the shared channel; auto-cancel removes the notification when
     * it is tapped. Pass the builder to notify to show it.
     */
    public Notification.Builder getNotification(String title, String body) {

        return new Notification.Builder(getApplicationContext(), POETRY_CHANNEL)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true);
    }

    /**
     * Posting with an id that is already showing replaces that notification instead of adding a
     * second one.
     */
    public void notify(int id, Notification.Builder notification) {
        getManager().notify(id, notification.build());
    }

    /**
     * Looked up once and cached. The constructor calls this first on API 26 and later.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    private int getSmallIcon() {
        return R.drawable.ic_feather;
    }
}
