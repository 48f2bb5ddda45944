// Stand-in for the maker's native game-show library (house ads for its own apps). Its house
// interstitials are the "house_apps" items of AppConfig, shown in turn; the user closing one is
// posted to the main looper. Values sent to its server are logged under the tag "DGGameShow".
package com.degoo.diguogameshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MeltenoGameShow {
    private static final String TAG = "DGGameShow";
    private static final Map<String, String> sPending = new LinkedHashMap<>();
    private static Context sContext;
    private static MeltenoGameShowDelegate sDelegate;
    private static boolean sInited;
    private static boolean sInterstitialEnabled = true;
    private static FGAppItem sInterstitial;
    private static int sNextApp;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setDebug(boolean debug) {
        Log.d(TAG, "debug " + debug);
    }

    public static void setDelegate(MeltenoGameShowDelegate delegate) {
        sDelegate = delegate;
    }

    public static boolean isInited() {
        return sInited;
    }

    /** Sends the values held so far and caches a house interstitial. */
    public static void start() {
        sInited = true;
        for (Map.Entry<String, String> e : sPending.entrySet()) send(e.getKey(), e.getValue());
        sPending.clear();
        cacheInterstitial();
    }

    /** A value for the server: sent at once after start, else held until it. */
    public static void pending(String key, String value) {
        if (sInited) send(key, value);
        else sPending.put(key, value);
    }

    private static void send(String key, String value) {
        Log.i(TAG, "send " + key + "=" + value);
    }

    public static void onPause() {
        Log.d(TAG, "session pause");
    }

    public static void onResume() {
        Log.d(TAG, "session resume");
    }

    public static void cacheAppConfig() {
        AppConfig.refresh(sContext);
    }

    /** Takes the next house app of the config as the interstitial, unless interstitials are off. */
    public static void cacheInterstitial() {
        JSONArray apps = AppConfig.getCache(sContext).optJSONArray("house_apps");
        if (!sInterstitialEnabled || apps == null || apps.length() == 0) return;
        JSONObject app = apps.optJSONObject(sNextApp++ % apps.length());
        if (app != null) sInterstitial = new FGAppItem(app.optString("adjust_tracker"), app.optString("adjust_creative"));
    }

    public static void setInterstitialEnable(boolean enable) {
        sInterstitialEnabled = enable;
        if (!enable) sInterstitial = null;
    }

    public static boolean hasInterstitial() {
        return sInited && sInterstitial != null;
    }

    /** Shows the cached house interstitial if the delegate agrees; closing it caches the next. */
    public static void showInterstitial(String tag) {
        MeltenoGameShowDelegate delegate = sDelegate;
        FGAppItem item = sInterstitial;
        if (!hasInterstitial() || delegate == null || !delegate.shouldDisplayInterstitial()) return;
        sInterstitial = null;
        delegate.didDisplayInterstitial(tag, item);
        new Handler(Looper.getMainLooper()).post(() -> {
            delegate.didCloseInterstitial();
            cacheInterstitial();
        });
    }
}
