/*
 * Builds a platform Notification in one builder chain from a title, text, small icon, custom
 * RemoteViews and tap PendingIntent.
 */
package com.gmiles.cleaner.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationUtils {
    public static Notification createNotification(Context context, String title, String text,
            int smallIcon, RemoteViews contentView, PendingIntent contentIntent) {
        // Each call builds a new Notification and caches nothing, so the caller posts or keeps the
        // returned object itself.
        return new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallIcon)
                .setContent(contentView)
                .setContentIntent(contentIntent)
                .build();
    }
}
