// Stand-in for the maker's cloud-save server: an in-memory account store. Each call answers the
// listener callback named after it on a later main-looper turn, with JSON: "code" 0 and the result,
// or "code" 1 and "error" before auth (device data needs none).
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

public class MeltenoCloud {
    private static final Map<String, String> sData = new HashMap<>();
    private static final Set<String> sDeleting = new HashSet<>();
    private static MeltenoCloudListener sListener;
    private static String sAccount;
    private static String sDeviceData = "";

    public static void setListener(MeltenoCloudListener listener) {
        sListener = listener;
    }

    public static void auth(String accountId) {
        sAccount = accountId;
        if (!sData.containsKey(accountId)) sData.put(accountId, "");
        answer(MeltenoCloudListener::onCloudAuth, "account_id", accountId);
    }

    public static void pullData() {
        answer(MeltenoCloudListener::onCloudPullData, "data", sAccount == null ? null : sData.get(sAccount));
    }

    public static void pushData(String data) {
        if (sAccount != null) sData.put(sAccount, data);
        answer(MeltenoCloudListener::onCloudPushData, "data", data);
    }

    public static void pullDeviceData() {
        answer(MeltenoCloudListener::onCloudPullDeviceData, "device_data", sDeviceData);
    }

    public static void pushDeviceData(String data) {
        sDeviceData = data;
        answer(MeltenoCloudListener::onCloudPushDeviceData, "device_data", data);
    }

    public static void deleteAccount() {
        if (sAccount != null) sDeleting.add(sAccount);
        answer(MeltenoCloudListener::onCloudDeleteAccount, "status", status());
    }

    public static void cancelDeleteAccount() {
        sDeleting.remove(sAccount);
        answer(MeltenoCloudListener::onCloudCancelDeleteAccount, "status", status());
    }

    public static void getAccountStatus() {
        answer(MeltenoCloudListener::onCloudGetAccountStatus, "status", status());
    }

    private static String status() {
        return sDeleting.contains(sAccount) ? "deleting" : "normal";
    }

    private static void answer(BiConsumer<MeltenoCloudListener, String> callback, String key, String value) {
        JSONObject json = new JSONObject();
        try {
            if (sAccount == null && !key.equals("device_data")) {
                json.put("code", 1).put("error", "not authorised");
            } else {
                json.put("code", 0).put(key, value == null ? "" : value);
            }
        } catch (JSONException ignored) {
        }
        MeltenoCloudListener listener = sListener;
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> callback.accept(listener, json.toString()));
    }
}
