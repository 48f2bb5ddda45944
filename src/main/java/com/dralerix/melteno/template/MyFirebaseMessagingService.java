/*
 * Relays Firebase's push callbacks to listeners kept in one static Event, so listeners added
 * before any service instance exists still receive them.
 */
package com.dralerix.melteno.template;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melteno.common.Event;

/**
 * Hands new push tokens and push messages to the listeners added with addListener.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public interface Listener {
        void onNewToken(Context context, String token);

        void onMessageReceived(Context context, RemoteMessage remoteMessage);
    }

    private static final Event<Listener> sEvent = new Event<>();

    public static void addListener(Listener listener) {
        sEvent.addListener(listener);
    }

    @Override
    public void onNewToken(String token) {
        // Each callback passes the service itself as the Context, with the token or message
        // unchanged.
        sEvent.notifyListeners(l -> l.onNewToken(this, token));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        sEvent.notifyListeners(l -> l.onMessageReceived(this, remoteMessage));
    }
}
