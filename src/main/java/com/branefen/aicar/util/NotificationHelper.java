/*
 * showNotification fetches the NotificationManager, creates the channel on Android 8 and later,
 * then posts under the fixed ID. Each call therefore replaces the last notification instead of
 * adding one. cancelNotification takes any id; passing 0 removes this helper's notification.
 */
package com.branefen.aicar.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.branefen.aicar.R;

/**
 * The app's own notification (the update download's progress): shown and replaced under id 0, on a
 * channel made on first use.
 */
public class NotificationHelper {

    private static final int ID = 0;

    public static void showNotification(Context context, String title, String content, RemoteViews views,
                                        String channelId, PendingIntent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // channelId serves as both the channel id and its visible name. Creating a channel
            // that already exists doesn't reset it, so running this on every update is fine.
            // IMPORTANCE_LOW posts without sound.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce stops repeated progress updates under the same id from alerting again
        // after the first one.
        manager.notify(ID, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notify_logo)
                .setContentTitle(title)
                .setContentText(content)
                .setCustomContentView(views)
                .setContentIntent(intent)
                .setOnlyAlertOnce(true)
                .build());
    }

    /**
     * The id isn't tied to ID, so callers must pass 0 to remove what showNotification posted.
     */
    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
