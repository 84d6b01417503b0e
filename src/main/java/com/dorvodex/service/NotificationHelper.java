package com.dorvodex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dorvodex.R;
import com.dorvodex.activity.MainActivity3;

/**
 * The ongoing "grabbing is running" notification. Tapping it opens the main screen.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "qhb_running";
    private static final int NOTIFICATION_ID = 1;
    private static boolean running;

    /**
     * True once the notification is shown. It is ongoing, so the user cannot swipe it away.
     */
    public static boolean isRunning() {
        return running;
    }

    public static void show(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "抢红包服务", NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity3.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("抢红包服务正在运行")
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
        running = true;
    }
}
