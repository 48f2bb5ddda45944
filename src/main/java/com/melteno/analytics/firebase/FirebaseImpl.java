/*
 * Adapts UnityFirebase.Impl: analytics calls go to the AnalyticsFirebase singleton, so events
 * logged through UnityFirebase pick up its super properties and listener. Crash calls go straight
 * to the default FirebaseCrashlytics instance. Nothing here holds state.
 */
package com.melteno.analytics.firebase;

import android.os.Bundle;

import com.dralerix.melteno.template.UnityFirebase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

/**
 * UnityFirebase's backend: analytics through AnalyticsFirebase, crash data through Crashlytics.
 */
public class FirebaseImpl implements UnityFirebase.Impl {
    @Override
    public void logEvent(String event, Bundle params) {
        AnalyticsFirebase.getInstance().logEvent(event, params);
    }

    @Override
    public void setUserProperty(String name, String value) {
        AnalyticsFirebase.getInstance().setUserProperty(name, value);
    }

    @Override
    public void setSuperProperty(JSONObject properties) {
        AnalyticsFirebase.getInstance().setSuperProperty(properties);
    }

    @Override
    public void crashlyticsLog(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    @Override
    public void recordException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    @Override
    public void setCrashlyticsCustomKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
