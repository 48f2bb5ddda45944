package com.melteno.unityeventtracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.melteno.common.DGLog;
import com.melteno.eventtracking.EventTracking;
import com.melteno.eventtracking.EventTrackingListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The app's named events (SDK setup, IAP, game levels) sent through EventTracking to the platform
 * given at init. Nothing is delivered before init, nor when this device falls outside the sampled
 * percent: each device draws a bucket 0..99 once and keeps it, and tracks when bucket < percent.
 */
public class DGEventTracking {
    private static final String TAG = "DGEventTracking";
    private static final String BUCKET_KEY = "bucket";
    private static final DGEventTracking sInstance = new DGEventTracking();

    private final EventTracking tracking = new EventTracking();
    private final Map<String, Long> sdkStartTimes = new HashMap<>();

    public static DGEventTracking shared() {
        return sInstance;
    }

    public void init(Context ctx, boolean enable, int percent, String platform, EventTrackingListener listener) {
        SharedPreferences prefs = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (!prefs.contains(BUCKET_KEY)) prefs.edit().putInt(BUCKET_KEY, new Random().nextInt(100)).apply();
        int bucket = prefs.getInt(BUCKET_KEY, 0);
        boolean sampled = bucket < percent;
        DGLog.i(TAG, "init: enable=" + enable + " percent=" + percent + " bucket=" + bucket);
        tracking.registerListener(listener);
        tracking.setDefaultPlatform(platform);
        tracking.setEnable(enable && sampled);
    }

    /** Runs the setup at once on this thread, between its started and completed events. */
    public void trackSdk(String name, Runnable setup) {
        trackSdkStarted(name, null);
        setup.run();
        trackSdkCompleted(name, null);
    }

    public void trackSdkStarted(String name, JSONObject properties) {
        synchronized (sdkStartTimes) {
            sdkStartTimes.put(name, System.currentTimeMillis());
        }
        tracking.track("sdk_init_start", with(properties, "sdk_name", name));
    }

    /** Carries duration_ms when the start of the same SDK was tracked. */
    public void trackSdkCompleted(String name, JSONObject properties) {
        Long start;
        synchronized (sdkStartTimes) {
            start = sdkStartTimes.remove(name);
        }
        JSONObject p = with(properties, "sdk_name", name);
        tracking.track("sdk_init_complete", start == null ? p : with(p, "duration_ms", System.currentTimeMillis() - start));
    }

    public void trackIapStarted(JSONObject properties) {
        tracking.track("iap_start", properties);
    }

    public void trackIapSucceed(JSONObject properties) {
        tracking.track("iap_success", properties);
    }

    public void trackIapFailed(JSONObject properties) {
        tracking.track("iap_fail", properties);
    }

    public void trackGameLevelStarted(JSONObject properties) {
        tracking.track("level_start", properties);
    }

    public void trackGameLevelCompleted(JSONObject properties) {
        tracking.track("level_complete", properties);
    }

    public void trackGameLevelFailed(JSONObject properties) {
        tracking.track("level_fail", properties);
    }

    public void trackGameLevelQuit(JSONObject properties) {
        tracking.track("level_quit", properties);
    }

    private static JSONObject with(JSONObject properties, String key, Object value) {
        try {
            JSONObject p = properties == null ? new JSONObject() : new JSONObject(properties.toString());
            return p.put(key, value);
        } catch (JSONException e) {
            return properties;
        }
    }
}
