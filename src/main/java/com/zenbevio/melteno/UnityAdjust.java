/*
 * Keeps an optional IUnityAdjust in the impl field of one shared instance: setImpl writes it,
 * getImpl reads it for instance callers, and every static method reaches it through impl(). Each
 * void call is skipped while the field is null, and each getter then returns its fixed default
 * instead of calling through.
 */
package com.zenbevio.melteno;

import android.content.Context;

import org.json.JSONObject;

/**
 * Static calls into an IUnityAdjust implementation. The app starts AppsFlyer as its attribution
 * SDK, so normally none is set: each call passes on only while one is set, and getters answer
 * "", true (organic) or false otherwise.
 */
public class UnityAdjust {
    /**
     * The single holder of impl; the static methods read it through impl() rather than through
     * getInstance().
     */
    private static final UnityAdjust instance = new UnityAdjust();
    private IUnityAdjust impl;

    public static UnityAdjust getInstance() {
        return instance;
    }

    /**
     * Static, yet it writes the shared instance's field, so passing null puts every method back on
     * its no-impl path.
     */
    public static void setImpl(IUnityAdjust adjust) {
        instance.impl = adjust;
    }

    public IUnityAdjust getImpl() {
        return impl;
    }

    private static IUnityAdjust impl() {
        return instance.impl;
    }

    public static void trackEventByName(String name) {
        if (impl() != null) impl().trackEventByName(name);
    }

    /**
     * With no impl, this returns "" and a later adjustTrackEvent with that token does nothing, so
     * the pair stays consistent.
     */
    public static String getEventTokenByName(String name) {
        return impl() == null ? "" : impl().getEventTokenByName(name);
    }

    /**
     * The static adjust-prefixed names map to the impl's unprefixed ones, e.g.
     * adjustTrackEventRevenue goes to trackRevenueEvent.
     */
    public static void adjustTrackEvent(String token) {
        if (impl() != null) impl().trackEvent(token);
    }

    public static void adjustTrackEventRevenue(String token, double amount, String currency, String orderId) {
        if (impl() != null) impl().trackRevenueEvent(token, amount, currency, orderId);
    }

    public static void trackWithPartnerParameters(String token, JSONObject params) {
        if (impl() != null) impl().trackWithPartnerParameters(token, params);
    }

    public static void onEventIapRevenue(double value, String currency, String orderId) {
        if (impl() != null) impl().onEventIapRevenue(value, currency, orderId);
    }

    public static void onEventAdRevenue(double value, String currency, String network) {
        if (impl() != null) impl().onEventAdRevenue(value, currency, network);
    }

    public static void trackAdRevenue(boolean organic, String eventToken, String network, String adUnitId, double revenue, String currency) {
        if (impl() != null) impl().trackAdRevenue(organic, eventToken, network, adUnitId, revenue, currency);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        if (impl() != null) impl().addSessionCallbackParameter(key, value);
    }

    public static void removeSessionCallbackParameter(String key) {
        if (impl() != null) impl().removeSessionCallbackParameter(key);
    }

    public static void setPushToken(Context context, String token) {
        if (impl() != null) impl().setPushToken(context, token);
    }

    public static String adjustGetAttrNetwork() {
        return impl() == null ? "" : impl().getAttrNetwork();
    }

    public static String adjustGetAdid() {
        return impl() == null ? "" : impl().getAdId();
    }

    /**
     * Written with || so that impl().isOrganic() is reached only when an impl exists.
     */
    public static boolean isOrganic() {
        return impl() == null || impl().isOrganic();
    }

    public static void gatherDMA(boolean isEU) {
        if (impl() != null) impl().gatherDMA(isEU);
    }

    /**
     * && short-circuits the same way: with no impl there is no DMA flag.
     */
    public static boolean hasDMAFlag() {
        return impl() != null && impl().hasDMAFlag();
    }

    public static void trackImpressionUrl(String referrer, String finalClickUrl, String impressionUrl, String adPlatform) {
        if (impl() != null) impl().trackImpressionUrl(referrer, finalClickUrl, impressionUrl, adPlatform);
    }

    public static void trackClickUrl(String referrer, String clickUrl, String impressionUrl, String finalClickUrl) {
        if (impl() != null) impl().trackClickUrl(referrer, clickUrl, impressionUrl, finalClickUrl);
    }
}
