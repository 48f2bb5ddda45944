// Stand-in for the maker's cloud-save server: an in-memory account store. Each call answers the
// listener callback named after it on a later main-looper turn, with JSON: "code" 0 and the result,
// or "code" 1 and "error" before auth.
package com.degoo.diguogameshow;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class MeltenoCloud {
    private static final Map<String, String> sData = new HashMap<>();
    private static MeltenoCloudListener sListener;
    private static String sAccount;

    public static void setListener(MeltenoCloudListener listener) {
        sListener = listener;
    }

    public static void auth(String accountId) {
        sAccount = accountId;
        if (!sData.containsKey(accountId)) sData.put(accountId, "");
        answer(MeltenoCloudListener::onCloudAuth, "account_id", accountId);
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
