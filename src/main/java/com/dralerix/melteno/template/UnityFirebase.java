/*
 * Static entry points that forward analytics and Crashlytics calls to one swappable Impl. Helpers
 * build the standard revenue and ad-impression Bundles, or split a JSON object or map into one
 * call per entry.
 */
package com.dralerix.melteno.template;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Static Firebase access for the app and the game, over the backend set by setImpl; calls made
 * before it is set are dropped.
 */
public class UnityFirebase {
    public interface Impl {
        void logEvent(String event, Bundle params);

        void setUserProperty(String name, String value);

        void setSuperProperty(JSONObject properties);

        void crashlyticsLog(String message);

        void recordException(Throwable throwable);

        void setCrashlyticsCustomKey(String key, String value);
    }

    /**
     * Volatile, so a setImpl on one thread is seen by calls on another; each method copies it to a
     * local so the null check and the call use the same backend.
     */
    private static volatile Impl sImpl;

    public static void setImpl(Impl impl) {
        sImpl = impl;
    }

    public static void logEvent(String event, Bundle params) {
        Impl impl = sImpl;
        if (impl != null) impl.logEvent(event, params);
    }

    /** An event with value and currency, as Firebase reads revenue. */
    public static void logRevenueEvent(String event, double value, String currency) {
        Bundle params = new Bundle();
        params.putDouble("value", value);
        params.putString("currency", currency);
        // Example: ("purchase", 0.99, "USD") logs purchase with value=0.99 and currency=USD.
        logEvent(event, params);
    }

    /** Firebase's ad_impression event; extra parameters are added to the standard ones. */
    public static void logAdImpressionEvent(double value, String currency, String adSource, String adFormat,
                                            String adUnitName, String adPlatform, Bundle extra) {
        Bundle params = new Bundle();
        params.putString("ad_platform", adPlatform);
        params.putString("ad_source", adSource);
        params.putString("ad_format", adFormat);
        params.putString("ad_unit_name", adUnitName);
        params.putString("currency", currency);
        params.putDouble("value", value);
        // putAll runs after the standard keys, so an extra key of the same name replaces one: an
        // extra "currency" of "EUR" overrides the currency argument.
        if (extra != null) params.putAll(extra);
        logEvent("ad_impression", params);
    }

    public static void setUserProperty(String name, String value) {
        Impl impl = sImpl;
        if (impl != null) impl.setUserProperty(name, value);
    }

    /** Each value is set as a user property under its key, as text. */
    public static void setUserProperty(JSONObject properties) {
        // Example: {"level":5,"vip":true} sets level to "5" and vip to "true", each as a separate
        // call that is dropped when no backend is set.
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            setUserProperty(key, properties.optString(key));
        }
    }

    public static void setSuperProperty(JSONObject properties) {
        Impl impl = sImpl;
        if (impl != null) impl.setSuperProperty(properties);
    }

    public static void crashlyticsLog(String message) {
        Impl impl = sImpl;
        if (impl != null) impl.crashlyticsLog(message);
    }

    public static void recordException(Throwable throwable) {
        Impl impl = sImpl;
        if (impl != null) impl.recordException(throwable);
    }

    public static void setCrashlyticsCustomKey(String key, String value) {
        Impl impl = sImpl;
        if (impl != null) impl.setCrashlyticsCustomKey(key, value);
    }

    public static void setCrashlyticsCustomKeys(Map<String, String> keys) {
        // One call per entry, each checked against the backend separately.
        for (Map.Entry<String, String> e : keys.entrySet()) setCrashlyticsCustomKey(e.getKey(), e.getValue());
    }
}
