/*
 * Drives the app's Firebase messaging service under Robolectric to check which pushes become
 * notifications. A push with notification fields is posted on the game channel and opens the Unity
 * activity, a push with only data posts nothing, and nothing is posted while notifications are
 * switched off.
 */
package com.dralerix.melteno.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixnotia.android.unity.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SHNotificationTest {
    private static void push(Intent message) {
        // Creates the service and starts it with the message as its intent (flags 0, start id 1),
        // so each push goes through the service's start path.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushWithNotificationIsPostedOnTheConfiguredChannel() {
        Context app = RuntimeEnvironment.getApplication();
        // GlobalApplication.initRes configured the notifications, BaseApplication.initFirebase listens to pushes.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push(new Intent().putExtra("notification.title", "Daily").putExtra("notification.body", "Gift waiting"));
        // Carries only data and no notification.* extras; the count of 1 below shows it was not
        // posted.
        push(new Intent().putExtra("level", "3"));

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("game_notification", posted.getChannelId());
        assertEquals("Game", manager.getNotificationChannel("game_notification").getName());
        assertEquals("Daily", shadowOf(posted).getContentTitle());
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // While the game is in front, notifications are switched off.
        manager.cancelAll();
        SHNotification.switchNotification(false);
        push(new Intent().putExtra("notification.body", "Later"));
        // Switched back on before the assert, because the switch is static and would otherwise
        // carry into other tests.
        SHNotification.switchNotification(true);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
