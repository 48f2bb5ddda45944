/*
 * Builds and posts one notification per push message from GameToolkit's config, gated by a static
 * switch. On Android O and later the channel is created before each post, and the tap intent and
 * title fallback are derived per call.
 */
package com.dralerix.melteno.template;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.melteno.common.DGLog;

/**
 * Posts push messages as notifications on the channel GameToolkit was given. The game switches
 * notifications on while it is in the background and off while it is in front.
 */
public class SHNotification {
    private static final String TAG = "SHNotification";
    private static boolean sEnabled = true;

    public static void switchNotification(boolean on) {
        sEnabled = on;
    }

    /** Posts under id; tapping it opens the launch activity. */
    public static void showNotificationRemote(Context context, String body, String title, int id) {
        NotificationDataConfig config = GameToolkit.getConfig();
        // Nothing is posted until GameToolkit.init has run, nor while switched off; the reason
        // only reaches the debug log.
        if (!sEnabled || config == null) {
            DGLog.d(TAG, "not shown: " + (config == null ? "no config" : "switched off"));
            return;
        }
        String channelId = context.getString(config.channelId);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one whose id already exists does not add a
        // second channel, so doing it on every post is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(config.channelName), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, config.launchActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The id doubles as the PendingIntent request code, so notifications with different ids
        // keep separate intents, while a repeated id updates the existing one.
        PendingIntent open = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        // A null or empty title falls back to the app's label from the package manager.
        builder.setSmallIcon(config.smallIcon)
                .setColor(Color.parseColor(context.getString(config.smallIconColor)))
                .setLargeIcon(Icon.createWithResource(context, config.largeIcon))
                .setContentTitle(TextUtils.isEmpty(title) ? context.getApplicationInfo().loadLabel(context.getPackageManager()) : title)
                .setContentText(body)
                .setContentIntent(open)
                .setAutoCancel(true);
        // Posting again with the same id replaces the earlier notification.
        manager.notify(id, builder.build());
    }
}
