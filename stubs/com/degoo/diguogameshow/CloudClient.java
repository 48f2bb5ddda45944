// Stand-in for the maker's account server: an in-memory store of players, each reachable by a
// device id. Each call answers the listener callback named after it
// on a later main-looper turn, with JSON: "code" 0 and the result, or "code" 1 and "error" before login.
package com.degoo.diguogameshow;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class CloudClient {
    public interface CloudClientListener {
        void onDeviceLogin(String data);

        void onFacebookLogin(String data);

        void onBindInfo(String data);

        void onDeleteAccount(String data);

        void onCancelDeleteAccount(String data);

        void onUploadPlayer(String data);

        void onDownloadPlayer(String data);

        void onDeletePlayer(String data);
    }

    private static final Map<String, String> sPlayerOfDevice = new HashMap<>();
    private static CloudClientListener sListener;
    private static String sPlayer;
    private static String sDevice;

    public static void setListener(CloudClientListener listener) {
        sListener = listener;
    }

    public static void deviceLogin(String deviceId) {
        sDevice = deviceId;
        sPlayer = sPlayerOfDevice.get(deviceId);
        if (sPlayer == null) {
            sPlayer = "p" + (sPlayerOfDevice.size() + 1);
            sPlayerOfDevice.put(deviceId, sPlayer);
        }
        answer(CloudClientListener::onDeviceLogin, "player_id", sPlayer);
    }

    private static void answer(BiConsumer<CloudClientListener, String> callback, String key, String value) {
        JSONObject json = new JSONObject();
        try {
            if (sPlayer == null) json.put("code", 1).put("error", "not logged in");
            else json.put("code", 0).put(key, value == null ? "" : value).put("device_id", sDevice);
        } catch (JSONException ignored) {
        }
        CloudClientListener listener = sListener;
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> callback.accept(listener, json.toString()));
    }
}
