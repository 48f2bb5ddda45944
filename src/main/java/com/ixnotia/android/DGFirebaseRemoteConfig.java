/*
 * Backs the app's remote settings with Firebase Remote Config. fetch applies the fetch settings,
 * runs a fetch-and-activate, and records the outcome in two static flags shared by every instance.
 * The instance getters read raw Firebase keys and log them when logging is on. The static getters
 * with defaults prefix the key with the track app id and return the default until a fetch in this
 * process has succeeded, so fetch must finish successfully before they return remote values.
 */
package com.ixnotia.android;

import com.melteno.common.AppContext;
import com.melteno.common.util.Util;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zenbevio.melteno.RemoteConfig;

import android.app.Activity;

public class DGFirebaseRemoteConfig implements RemoteConfig.Impl {
    private static boolean isSuccessful;
    private static boolean isUpdate;
    /**
     * Reads the MeltenoTrack_App_ID manifest metadata and turns null into an empty string, so the
     * key prefixes built below never contain the text null.
     */
    public static String getTrackAppId() {
        String trackAppId = Util.getMetaData("MeltenoTrack_App_ID");
        return trackAppId == null ? "" : trackAppId;
    }
    
    @Override
    public String getAppId() {
        return getTrackAppId();
    }

    @Override
    public void fetch(Activity activity, RemoteConfig.OnCompleteListener listener) {
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(20L);
        // Debug builds allow a new fetch every second; other builds keep Firebase's default
        // minimum fetch interval.
        if (AppContext.getInstance().isDebug()) {
            builder.setMinimumFetchIntervalInSeconds(1L);
        }
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(builder.build());
        // The completion callback is bound to the activity, so the Tasks API drops it if the
        // activity stops before the task finishes.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(activity, task -> {
            isSuccessful = task.isSuccessful();
            if (isSuccessful) {
                try {
                    // The result is true only when newly fetched values were activated; an
                    // exception while reading it counts as no update.
                    isUpdate = task.getResult();
                } catch (Exception ignored) {
                    isUpdate = false;
                }
            }
            // On a failed fetch isUpdate keeps its earlier value, so the listener gets the
            // previous run's flag, which is false before any success.
            listener.onComplete(isSuccessful, isUpdate);
        });
    }

    @Override
    public boolean getBoolean(String key) {
        boolean value = FirebaseRemoteConfig.getInstance().getBoolean(key);
        if (AppContext.getInstance().isEnableLog()) {
            android.util.Log.w("FirebaseRemoteConfig", "bool key:" + key + " value:" + value);
        }
        return value;
    }

    @Override
    public double getDouble(String key) {
        double value = FirebaseRemoteConfig.getInstance().getDouble(key);
        if (AppContext.getInstance().isEnableLog()) {
            android.util.Log.w("FirebaseRemoteConfig", "double key:" + key + " value:" + value);
        }
        return value;
    }

    @Override
    public long getLong(String key) {
        long value = FirebaseRemoteConfig.getInstance().getLong(key);
        if (AppContext.getInstance().isEnableLog()) {
            android.util.Log.w("FirebaseRemoteConfig", "long key:" + key + " value:" + value);
        }
        return value;
    }

    @Override
    public String getString(String key) {
        String value = FirebaseRemoteConfig.getInstance().getString(key);
        if (AppContext.getInstance().isEnableLog()) {
            android.util.Log.w("FirebaseRemoteConfig", "string key:" + key + " value:" + value);
        }
        return value;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        // For example, track id abc and key coins give abc_coins; with no track id the key becomes
        // _coins.
        String firebaseKey = String.format("%s_%s", getTrackAppId(), key);
        // Before any successful fetch, or after a failed one, the default is returned without
        // consulting RemoteConfig.
        if (isSuccessful) {
            return RemoteConfig.getBoolean(firebaseKey);
        }
        return defaultValue;
    }

    public static long getLong(String key, long defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        String firebaseKey = String.format("%s_%s", getTrackAppId(), key);
        if (isSuccessful) {
            return RemoteConfig.getLong(firebaseKey);
        }
        return defaultValue;
    }

    public static double getDouble(String key, double defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        String firebaseKey = String.format("%s_%s", getTrackAppId(), key);
        if (isSuccessful) {
            return RemoteConfig.getDouble(firebaseKey);
        }
        return defaultValue;
    }

    public static String getString(String key, String defaultValue) {
        // Unlike the other static getters, a null default also short-circuits here, and both null
        // cases return an empty string rather than the default.
        if (key == null || defaultValue == null) {
            return "";
        }
        String firebaseKey = String.format("%s_%s", getTrackAppId(), key);
        if (isSuccessful) {
            return RemoteConfig.getString(firebaseKey);
        }
        return defaultValue;
    }
}
