// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib). It records what it is given through
// android.util.Log (tag "AppsFlyer") and answers on the main thread. start() hands the conversion
// listener the attribution of this install: organic, since nothing here carries an install referrer.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final Handler main = new Handler(Looper.getMainLooper());
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
    }

    public void setDebugLog(boolean enabled) {
        Log.i(TAG, "debugLog " + enabled);
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        Log.i(TAG, "init " + devKey);
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        Log.i(TAG, "start " + devKey);
        if (devKey == null || devKey.isEmpty()) {
            main.post(() -> listener.onError(41, "No dev key"));
            return;
        }
        SharedPreferences prefs = prefs(context);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", firstLaunch);
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            data.put("install_time", format.format(new Date(installed)));
        } catch (Exception e) {
            Log.w(TAG, "no install time: " + e);
        }
        main.post(() -> {
            if (listener != null) listener.onSuccess();
            if (conversionListener != null) conversionListener.onConversionDataSuccess(data);
        });
    }

    /**
     * Only logs the event and posts onSuccess to the main thread, unlike the AppsFlyer SDK, which
     * sends the event to AppsFlyer's servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> values, AppsFlyerRequestListener listener) {
        Log.i(TAG, "logEvent " + eventName + " " + values);
        if (listener != null) main.post(listener::onSuccess);
    }

    /**
     * Only logs; nothing is sent, unlike the AppsFlyer SDK, which reports the ad revenue to
     * AppsFlyer.
     */
    public void logAdRevenue(AFAdRevenueData data, Map<String, Object> additionalParameters) {
        Log.i(TAG, "logAdRevenue " + data + " " + additionalParameters);
    }

    public void setConsentData(AppsFlyerConsent consent) {
        Log.i(TAG, "consent " + consent);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "uninstallToken " + token);
    }

    /**
     * Only logs; the AppsFlyer SDK keeps this id and attaches it to later events.
     */
    public void setCustomerUserId(String id) {
        Log.i(TAG, "customerUserId " + id);
    }

    public void setAdditionalData(Map<String, Object> data) {
        Log.i(TAG, "additionalData " + data);
    }

    /** The device's AppsFlyer id: made once from the time and a random number, then kept. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    /** The attribution id the Facebook app provides; null when it is not installed. */
    public String getAttributionId(Context context) {
        Uri uri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"aid"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
