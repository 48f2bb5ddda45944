/*
 * Keeps one shared JSONObject of super properties, written under the instance lock and copied for
 * each event, and fetches FirebaseAnalytics for the app context on every call. The listener is
 * volatile and read once per use.
 */
package com.melteno.analytics.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melteno.common.AppContext;
import com.melteno.common.DGLog;
import com.melteno.common.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Firebase Analytics for the app. Each event carries the super properties set so far plus its own
 * parameters, and passes the listener's onWillTrackEvent before it is logged; init hands the
 * messaging token to the listener.
 */
public class AnalyticsFirebase {
    private static final String TAG = "AnalyticsFirebase";
    private static final AnalyticsFirebase sInstance = new AnalyticsFirebase();

    private final JSONObject superProperties = new JSONObject();
    private volatile FirebaseListener listener;
    private boolean log;

    public static AnalyticsFirebase getInstance() {
        return sInstance;
    }

    public void setListener(FirebaseListener listener) {
        this.listener = listener;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public void init() {
        getFirebaseAnalytics();
        // The token arrives asynchronously; the listener is read at completion, so one set after
        // init but before then still gets it, while a failed task reports nothing.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            FirebaseListener l = listener;
            if (task.isSuccessful() && l != null) l.onGetTokenDidComplete(task.getResult());
        });
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(AppContext.getContext());
    }

    public synchronized void setSuperProperty(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Keys already present are overwritten and none are removed; a JSON error stops
                // the loop, keeping the keys copied before it.
                superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            DGLog.e(TAG, "setSuperProperty: " + e);
        }
    }

    public void logEvent(String event, Bundle params) {
        Bundle bundle = params;
        try {
            JSONObject properties;
            synchronized (this) {
                // Copied through toString under the lock, so concurrent setSuperProperty calls and
                // the listener cannot change the shared object.
                properties = new JSONObject(superProperties.toString());
            }
            if (params != null) {
                // Event params override super properties of the same key: super {country:DE,
                // level:1} plus params {level:3} gives {country:DE, level:3}.
                for (String key : params.keySet()) properties.put(key, JSONObject.wrap(params.get(key)));
            }
            FirebaseListener l = listener;
            if (l != null) properties = l.onWillTrackEvent(event, properties);
            // A listener returning null logs the event with no params; on a JSON error the event
            // is still logged, with the caller's params alone.
            bundle = properties == null ? null : Util.jsonToBundle(properties);
        } catch (JSONException e) {
            DGLog.e(TAG, "logEvent " + event + ": " + e);
        }
        if (log) DGLog.d(TAG, "logEvent " + event + " " + bundle);
        getFirebaseAnalytics().logEvent(event, bundle);
    }

    public void setUserProperty(String name, String value) {
        if (log) DGLog.d(TAG, "setUserProperty " + name + "=" + value);
        getFirebaseAnalytics().setUserProperty(name, value);
    }
}
