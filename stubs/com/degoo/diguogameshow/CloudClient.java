// Stand-in for the maker's account server: an in-memory store of players, each reachable by a
// device id and, once bound, a Facebook id. Each call answers the listener callback named after it
// on a later main-looper turn, with JSON: "code" 0 and the result, or "code" 1 and "error" before login.
package com.degoo.diguogameshow;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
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
    private static final Map<String, String> sPlayerOfFacebook = new HashMap<>();
    private static final Map<String, String> sPlayerData = new HashMap<>();
    private static final Set<String> sDeleting = new HashSet<>();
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
            sPlayer = "p" + (sPlayerOfDevice.size() + sPlayerOfFacebook.size() + 1);
            sPlayerOfDevice.put(deviceId, sPlayer);
        }
        answer(CloudClientListener::onDeviceLogin, "player_id", sPlayer);
    }

    /** Logs in the player bound to the Facebook id, else binds it to the player logged in. */
    public static void facebookLogin(String facebookId) {
        String player = sPlayerOfFacebook.get(facebookId);
        if (player != null) sPlayer = player;
        else if (sPlayer != null) sPlayerOfFacebook.put(facebookId, sPlayer);
        answer(CloudClientListener::onFacebookLogin, "player_id", sPlayer);
    }

    public static void bindInfo() {
        String facebookId = null;
        for (Map.Entry<String, String> e : sPlayerOfFacebook.entrySet()) {
            if (e.getValue().equals(sPlayer)) facebookId = e.getKey();
        }
        answer(CloudClientListener::onBindInfo, "facebook_id", facebookId);
    }

    public static void deleteAccount() {
        if (sPlayer != null) sDeleting.add(sPlayer);
        answer(CloudClientListener::onDeleteAccount, "status", "deleting");
    }

    public static void cancelDeleteAccount() {
        sDeleting.remove(sPlayer);
        answer(CloudClientListener::onCancelDeleteAccount, "status", "normal");
    }

    public static void uploadPlayer(String data) {
        if (sPlayer != null) sPlayerData.put(sPlayer, data);
        answer(CloudClientListener::onUploadPlayer, "data", data);
    }

    public static void downloadPlayer() {
        answer(CloudClientListener::onDownloadPlayer, "data", sPlayerData.get(sPlayer));
    }

    public static void deletePlayer() {
        sPlayerData.remove(sPlayer);
        answer(CloudClientListener::onDeletePlayer, "player_id", sPlayer);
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
