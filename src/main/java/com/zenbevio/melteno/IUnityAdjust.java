/*
 * Declares tracking calls: session callback parameters, events sent by token or by name with
 * optional callbacks, ad and in-app revenue, click, impression and URL tracking, and queries for
 * the ad id, attribution, organic status and DMA state. Only signatures are declared, so the
 * behavior depends on the implementation.
 */
package com.zenbevio.melteno;

import android.content.Context;

import org.json.JSONObject;

/**
 * Tracking operations used from com.zenbevio.melteno. Event tokens, revenue and partner parameters are
 * passed through as given.
 */
public interface IUnityAdjust {
    void onEventABTest(int abCode);

    void addSessionCallbackParameter(String key, String value);

    void gatherDMA(boolean isEU);

    String getAdId();

    String getAttribution();

    String getAttrNetwork();

    String getEventTokenByName(final String name);

    boolean hasDMAFlag();

    boolean isOrganic();

    void onEventAdRevenue(double value, String currency, String network);

    void onEventIapRevenue(double value, String currency, String orderId);

    void removeSessionCallbackParameter(String key);

    void resetSessionCallbackParameters();

    void setPushToken(Context context, String token);

    void trackAdRevenue(boolean organic, String eventToken, String network, String adUnitId, double revenue, String currency);

    void trackClickUrl(String referrer, String clickUrl, String impressionUrl, String finalClickUrl);

    void trackEvent(String eventToken);

    void trackEventByName(final String name);

    void trackEventByNameCallback(final String name, String callback);

    void trackEventCallback(String eventToken, String callback);

    void trackImpressionUrl(String referrer, String finalClickUrl, String impressionUrl, String ad_platform);

    void trackRevenueEvent(String eventToken, double amount, String currency, String orderId);

    void trackRevenueEventByName(String name, double amount, String currency, String orderId);

    void trackUrl(Context context, String locUrl, String referrer, String clickUrl, String finalUrl, String clickTimestamp);

    /**
     * The four overloads differ in whether partner data is a JSONObject or a group string, and in
     * whether a Double cr is given. cr is boxed, so callers can pass null.
     */
    void trackWithPartnerParameters(String eventToken, JSONObject params, Double cr);

    void trackWithPartnerParameters(String eventToken, JSONObject params);

    void trackWithPartnerParameters(String eventToken, String group);

    void trackWithPartnerParameters(String eventToken, Double cr, String group);

    /**
     * Takes the same parameters as trackUrl but returns a String.
     */
    String translateTrackUrl(Context context, String locUrl, String referrer, String clickUrl, String finalUrl, String clickTimestamp);
}
