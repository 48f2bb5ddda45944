/*
 * Static facade that forwards each call to one IUnityAppsFlyer implementation held in a shared
 * static field. Until setImpl supplies one, void methods return silently and queries return
 * fallback values instead of throwing. Calling setImpl again replaces the implementation for all
 * later calls, and getImpl hands it out directly.
 */
package com.melteno.unityappsflyer;

import android.util.Log;

public class UnityAppsFlyer {
    private static final String TAG = "UnityAppsFlyer";
    /**
     * Stays null until setImpl runs; every forwarding method checks it before delegating.
     */
    private static IUnityAppsFlyer impl;

    /**
     * Passing null is accepted and puts the facade back into its no-op fallback behaviour.
     */
    public static void setImpl(IUnityAppsFlyer appsFlyer) {
        impl = appsFlyer;
        Log.i(TAG, "UnityAppsFlyer Version: 6.17.1.2.0");
    }

    public static IUnityAppsFlyer getImpl() {
        return impl;
    }

    public static void logEvent(String pEventName, String pEventValue) {
        if (impl == null) {
            return;
        }
        impl.logEvent(pEventName, pEventValue);
    }

    public static void logRevenueEvent(String pEventName, double pPrice, String pCurrency, String pContentId) {
        if (impl == null) {
            return;
        }
        impl.logRevenueEvent(pEventName, pPrice, pCurrency, pContentId);
    }

    public static void logAdRevenue(double revenue, String currency, String monetizationNetwork,
            String mediationNetwork) {
        if (impl == null) {
            return;
        }
        impl.logAdRevenue(revenue, currency, monetizationNetwork, mediationNetwork);
    }

    public static boolean isOrganic() {
        if (impl == null) {
            // With no implementation the install is reported as organic.
            return true;
        }
        return impl.isOrganic();
    }

    public static String getConversionData() {
        if (impl == null) {
            // The fallback is an empty JSON object, not an empty string, so a caller that parses
            // the result as JSON still gets valid input.
            return "{}";
        }
        return impl.getConversionData();
    }

    public static String getAttrNetwork() {
        if (impl == null) {
            // Empty-string fallback, the same as getAttributionId and getAppsFlyerUID use.
            return "";
        }
        return impl.getAttrNetwork();
    }

    public static void disableRequestServer() {
        if (impl == null) {
            return;
        }
        impl.disableRequestServer();
    }

    public static String getAttributionId() {
        if (impl == null) {
            return "";
        }
        return impl.getAttributionId();
    }

    public static String getAppsFlyerUID() {
        if (impl == null) {
            return "";
        }
        return impl.getAppsFlyerUID();
    }

    public static void setAdditionalData(String additionalData) {
        if (impl == null) {
            return;
        }
        impl.setAdditionalData(additionalData);
    }

    public static void updateUninstallToken(String pCustomerToken) {
        if (impl == null) {
            return;
        }
        impl.updateUninstallToken(pCustomerToken);
    }

    public static void setCustomerUserId(String pCustomerUserId) {
        // Only this method also rejects a null argument, and it is the only guard that logs an
        // error instead of returning silently.
        if (impl == null || pCustomerUserId == null) {
            Log.e(TAG, "setCustomerUserId: impl is null or customerUserId is null");
            return;
        }
        impl.setCustomerUserId(pCustomerUserId);
    }

    public static void logAndOpenStore(String packageName, String referer) {
        if (impl == null) {
            return;
        }
        impl.logAndOpenStore(packageName, referer);
    }

    public static void logCrossPromoteImpression(String appId, String campaign) {
        if (impl == null) {
            return;
        }
        impl.logCrossPromoteImpression(appId, campaign);
    }
}
