// Stand-in for Firebase Messaging's push message: its data, and its notification when the push
// carries one (the keys "notification.title" / "notification.body"; a data-only push has neither).
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Notification getNotification() {
        String title = bundle.getString("notification.title");
        String body = bundle.getString("notification.body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    @Override
    public String toString() {
        return "{RemoteMessage " + bundle + "}";
    }
}
