/*
 * Handles an alarm broadcast by posting the Notification parcelled in its extras under
 * "notification". It uses the int extra "notification-id" as the ID, with 0 when the extra is
 * absent.
 */
package com.prilarel.minigame;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

public class NotificationPublisher extends BroadcastReceiver {

    public static String notificationIdKey = "notification-id";
    public static String notificationKey = "notification" ;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log ("receive notification publish alarm...");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(notificationKey);
        int id = intent.getIntExtra(notificationIdKey, 0);
        // Posting with an ID that is already shown replaces that notification rather than adding a
        // second one.
        notificationManager.notify(id, notification);
    }
}
