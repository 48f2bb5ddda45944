/*
 * Each label gets one lazily created instance holding its config, listener, and super and user
 * properties; init must supply config and listener before track does anything. track samples by
 * rate, merges properties in a fixed order and lets the listener rewrite the result.
 * enableAutoTrack feeds app lifecycle changes into track.
 */
package com.melteno.analytics.thinkingdata;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melteno.common.AppContext;
import com.melteno.common.Event;
import com.melteno.common.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * One ThinkingData project per label. An event is sent (recorded through android.util.Log) only
 * after init and while the listener's isOn() holds; the config's rate keeps that percent of events
 * (all of them in debug). Each event carries the super properties, its own properties and
 * user_activate_day, and then passes the listener's onWillTrackEvent.
 */
public class ThinkingData {
    private static final String TAG = "ThinkingData";
    /**
     * Guarded by the class lock in sharedInstance; keyed by TALabel, so there is at most one
     * instance per label.
     */
    private static final Map<TALabel, ThinkingData> sInstances = new EnumMap<>(TALabel.class);

    private final TALabel label;
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject userProperties = new JSONObject();
    private final Event<ThinkingDataLoginHandler> loginHandlers = new Event<>();
    private final Random random = new Random();
    private ThinkingDataConfig config;
    private ThinkingDataListener listener;
    private boolean log;
    private boolean debug;
    private boolean autoTrack;

    private ThinkingData(TALabel label) {
        this.label = label;
    }

    public static synchronized ThinkingData sharedInstance(TALabel label) {
        ThinkingData instance = sInstances.get(label);
        if (instance == null) sInstances.put(label, instance = new ThinkingData(label));
        return instance;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized void init(ThinkingDataConfig config, ThinkingDataListener listener) {
        this.config = config;
        this.listener = listener;
        // init may run again, replacing config and listener and overwriting these keys, e.g.
        // daily_open_times=3; an empty country code leaves any earlier country_code in place.
        put(superProperties, "daily_open_times", config.appOpenTime);
        if (!TextUtils.isEmpty(config.countryCode)) put(superProperties, "country_code", config.countryCode);
        Log.i(TAG, label + " init app_id=" + config.appId + " server=" + config.serverUrl + " bundle=" + config.bundleId);
    }

    public boolean isOn() {
        ThinkingDataListener l = listener;
        return l != null && l.isOn();
    }

    public void addLoginEvent(ThinkingDataLoginHandler handler) {
        loginHandlers.addListener(handler);
    }

    public synchronized void setSuperProperty(JSONObject properties) {
        merge(superProperties, properties);
    }

    public synchronized void unsetSuperProperty(String key) {
        superProperties.remove(key);
    }

    public synchronized void track(String event, JSONObject properties) {
        // isOn stays false until init supplies a listener, so config is already set when the
        // sampling below reads config.rate.
        if (!isOn()) {
            if (log) Log.w(TAG, label + " off, dropped " + event);
            return;
        }
        // nextDouble()*100 lies in [0,100): with rate 25 a roll of 30.2 is dropped and 10.7 kept,
        // rate 0 drops every event, and debug or a rate of 100 or more skips the roll.
        if (!debug && config.rate < 100 && random.nextDouble() * 100 >= config.rate) {
            if (log) Log.d(TAG, label + " not sampled: " + event);
            return;
        }
        // Order decides conflicts: event properties override super properties, and
        // user_activate_day overrides both; null properties add nothing.
        JSONObject p = merge(merge(new JSONObject(), superProperties), properties);
        put(p, "user_activate_day", listener.getUserActivateDay());
        // Whatever object the listener returns, even null, is what gets logged.
        p = listener.onWillTrackEvent(event, p);
        Log.i(TAG, label + " track " + event + " " + p);
    }

    public synchronized void userSet(JSONObject properties) {
        merge(userProperties, properties);
        Log.i(TAG, label + " user_set " + properties);
    }

    /** Adds each numeric value to the user's stored one. */
    public synchronized void userAdd(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            double value = properties.optDouble(key);
            // Missing or non-numeric values give NaN and are skipped: stored coins 10 plus
            // {coins:5, name:"x"} gives coins 15 and leaves name out; an absent stored key starts
            // from 0.
            if (!Double.isNaN(value)) put(userProperties, key, userProperties.optDouble(key, 0) + value);
        }
        Log.i(TAG, label + " user_add " + properties + " -> " + userProperties);
    }

    /** A random id made on first use and kept in UserPrefs. */
    public synchronized String getDistinctId() {
        // Per-label key such as ThinkingData_distinct_id_DEFAULT, so each label keeps its own id
        // across launches.
        String key = "ThinkingData_distinct_id_" + label;
        String id = UserPrefs.getStringForKey(key, null);
        if (id == null) UserPrefs.setStringForKey(key, id = UUID.randomUUID().toString());
        return id;
    }

    /**
     * From the first call on: ta_app_install once per install, ta_app_start now and whenever the
     * app comes to the foreground, ta_app_end when it leaves.
     */
    public synchronized void enableAutoTrack() {
        // Repeat calls return here, so at most one lifecycle callback is registered per instance.
        if (autoTrack) return;
        autoTrack = true;
        String installed = "ThinkingData_installed_" + label;
        if (!UserPrefs.getBoolForKey(installed, false)) {
            // The flag is saved before tracking, so if this ta_app_install is dropped (off or not
            // sampled), it is not retried on a later launch.
            UserPrefs.setBoolForKey(installed, true);
            track("ta_app_install", null);
        }
        track("ta_app_start", null);
        // The callbacks go through the synchronized track, so lifecycle events wait for any track
        // already in progress; the game-level hooks are left empty.
        AppContext.getInstance().registerAppLifecycleCallbacks(new AppContext.AppLifecycleCallbacks() {
            @Override
            public void onAppDidResume(Context app) {
                track("ta_app_start", null);
            }

            @Override
            public void onAppDidPause(Context app) {
                track("ta_app_end", null);
            }

            @Override
            public void onGameDidCreate(Activity activity) {
            }

            @Override
            public void onGameDidResume(Activity activity) {
            }

            @Override
            public void onGameDidPause(Activity activity) {
            }

            @Override
            public void onGameDidDestroy(Activity activity) {
            }
        });
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        if (from != null) {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // opt returns the stored value itself, so nested objects and arrays are shared
                // with the source rather than copied.
                put(into, key, from.opt(key));
            }
        }
        return into;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // only a non-finite number fails, and it is left out
        }
    }
}
