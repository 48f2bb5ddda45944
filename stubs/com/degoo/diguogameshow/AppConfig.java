// Stand-in for the game-show library's app config (the game-function settings the maker's server
// hands out). Here they come from a JSON object the app can ship as assets/app_config.json, e.g.
// {"ta_rate": 50, "ta_off_countries": "US,CN", "is_local_cb_interstitial": true,
//  "house_apps": [{"adjust_tracker": "abc", "adjust_creative": "c1"}]}; a missing key gives the caller's default.
package com.degoo.diguogameshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppConfig {
    static final String FILE = "app_config.json";
    private static final String TAG = "DGGameShow";

    public interface Listener {
        void onComplete(boolean isOK);
    }

    private static final List<Listener> sListeners = new CopyOnWriteArrayList<>();
    private static Context sContext;
    private static JSONObject sCache;

    public static void addListener(Listener listener) {
        sListeners.add(listener);
    }

    /** The settings, read once; an empty object while no context is known or when none ship. */
    public static synchronized JSONObject getCache(Context context) {
        if (context != null) sContext = context.getApplicationContext();
        if (sCache == null && sContext != null) read();
        return sCache == null ? new JSONObject() : sCache;
    }

    /** Reads the settings again off the main thread; listeners hear whether the read worked on the main thread. */
    static void refresh(Context context) {
        if (context != null) sContext = context.getApplicationContext();
        new Thread(() -> {
            boolean ok;
            synchronized (AppConfig.class) {
                ok = sContext != null && read();
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Listener l : sListeners) l.onComplete(ok);
            });
        }).start();
    }

    private static boolean read() {
        StringBuilder text = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(sContext.getAssets().open(FILE), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) text.append(line).append('\n');
            sCache = new JSONObject(text.toString());
            return true;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "app config: " + e);
            if (sCache == null) sCache = new JSONObject();
            return false;
        }
    }

    public static boolean getGameFunctionSetting(Context context, String key, boolean defaultValue) {
        return getCache(context).optBoolean(key, defaultValue);
    }

    public static float getGameFunctionSetting(Context context, String key, float defaultValue) {
        return (float) getCache(context).optDouble(key, defaultValue);
    }

    public static boolean getGameFunctionSettingBool(String key, boolean defaultValue) {
        return getGameFunctionSetting(sContext, key, defaultValue);
    }

    public static float getGameFunctionSettingFloat(String key, float defaultValue) {
        return getGameFunctionSetting(sContext, key, defaultValue);
    }

    public static String getGameFunctionSettingString(String key, String defaultValue) {
        return getCache(sContext).optString(key, defaultValue);
    }

    /** Percent of users whose TA events are sent; 100 by default. */
    public static int getTARate(Context context) {
        return (int) getGameFunctionSetting(context, "ta_rate", 100f);
    }

    /** TA is off for the countries listed in "ta_off_countries" (comma-separated); an unknown country is in no list. */
    public static boolean isTAOn(Context context, String countryCode) {
        String off = "," + getCache(context).optString("ta_off_countries", "").replace(" ", "").toUpperCase(Locale.US) + ",";
        return countryCode == null || countryCode.isEmpty() || !off.contains("," + countryCode.toUpperCase(Locale.US) + ",");
    }

    public static boolean getIsLocalCBInterstititial() {
        return getGameFunctionSettingBool("is_local_cb_interstitial", false);
    }
}
