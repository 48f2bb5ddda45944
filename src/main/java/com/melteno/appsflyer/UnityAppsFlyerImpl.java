/*
 * Adapts the string-based IUnityAppsFlyer calls to DGAppsFlyer, which takes JSONObject arguments.
 * Event values arrive as JSON text and are parsed before forwarding; a parse error throws in debug
 * mode and otherwise drops the call without logging. Getters turn null results into "" or "{}", so
 * callers never receive null. setCustomerUserId sets the id and then calls start().
 */
package com.melteno.appsflyer;

import android.util.Log;

import com.melteno.common.AppContext;
import com.melteno.common.util.StringUtil;
import com.melteno.unityappsflyer.IUnityAppsFlyer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAppsFlyerImpl implements IUnityAppsFlyer {
    /**
     * Null or empty eventValues sends an empty JSONObject. Text that fails to parse sends nothing,
     * unless debug mode rethrows the error.
     */
    @Override
    public void logEvent(String eventName, String eventValues) {
        if (eventValues != null && !eventValues.isEmpty()) {
            try {
                JSONObject values = new JSONObject(eventValues);
                DGAppsFlyer.shared().logEvent(eventName, values);
            } catch (JSONException e) {
                if (DGAppsFlyer.shared().isDebug()) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            DGAppsFlyer.shared().logEvent(eventName, new JSONObject());
        }
    }

    /**
     * Same parsing rules as logEvent; amount and currency are passed through unchanged.
     */
    @Override
    public void logRevenueEvent(String eventName, double currencyAmount, String currency, String eventValues) {
        if (eventValues != null && !eventValues.isEmpty()) {
            try {
                JSONObject values = new JSONObject(eventValues);
                DGAppsFlyer.shared().logRevenueEvent(eventName, currencyAmount, currency, values);
            } catch (JSONException e) {
                if (DGAppsFlyer.shared().isDebug()) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            DGAppsFlyer.shared().logRevenueEvent(eventName, currencyAmount, currency, new JSONObject());
        }
    }

    @Override
    public void logAdRevenue(double revenue, String currency, String platform, String mediation) {
        // Null currency, platform or mediation are passed on as "".
        DGAppsFlyer.shared().logAdRevenue(revenue, currency == null ? "" : currency, platform == null ? "" : platform, mediation == null ? "" : mediation);
    }

    @Override
    public boolean isOrganic() {
        return DGAppsFlyer.shared().isOrganic();
    }

    @Override
    public String getConversionData() {
        // Returns "{}" when no conversion data is available, so callers can always parse the
        // result as a JSON object.
        JSONObject conversionData = DGAppsFlyer.shared().getConversionData();
        if (conversionData != null) {
            return conversionData.toString();
        } else {
            return "{}";
        }
    }

    @Override
    public String getAttrNetwork() {
        JSONObject conversionData = DGAppsFlyer.shared().getConversionData();
        if (conversionData != null) {
            // Reads only media_source; a missing key and missing data both give "".
            return conversionData.optString("media_source", "");
        } else {
            return "";
        }
    }

    @Override
    public void disableRequestServer() {
        DGAppsFlyer.shared().disableRequestServer();
    }

    @Override
    public String getAttributionId() {
        // Null becomes "", the same as in getAppsFlyerUID below.
        String id = DGAppsFlyer.shared().getAttributionId();
        return id == null ? "" : id;
    }

    @Override
    public String getAppsFlyerUID() {
        String uid = DGAppsFlyer.shared().getAppsFlyerUID();
        return uid == null ? "" : uid;
    }

    /**
     * Unlike logEvent, empty text is not special-cased: it fails to parse and is dropped, or
     * rethrown in debug mode.
     */
    @Override
    public void setAdditionalData(String additionalData) {
        try {
            JSONObject json = new JSONObject(additionalData);
            DGAppsFlyer.shared().setAdditionalData(json);
        } catch (JSONException e) {
            if (DGAppsFlyer.shared().isDebug()) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void updateUninstallToken(String token) {
        DGAppsFlyer.shared().updateUninstallToken(token);
    }

    @Override
    public void setCustomerUserId(String customerUserId) {
        // The log shows the current AppsFlyer UID beside the customer id about to be applied.
        if (AppContext.getInstance().isEnableLog()) {
            Log.d("DGAppsFlyer", StringUtil.format("setCustomerUserId %s -> %s", DGAppsFlyer.shared().getAppsFlyerUID(), customerUserId));
        }
        // The id is set before start() is called, and start() runs on every call of this method,
        // not only the first.
        DGAppsFlyer.shared().setCustomerUserId(customerUserId);
        DGAppsFlyer.shared().start();
    }

    @Override
    public void logAndOpenStore(String app, String campaign) {
        // Extra parameters are not supported through this bridge; an empty map is passed.
        DGAppsFlyer.shared().logAndOpenStore(app, campaign, java.util.Collections.emptyMap());
    }

    @Override
    public void logCrossPromoteImpression(String app, String campaign) {
        // Passes the same empty extra-parameter map as logAndOpenStore.
        DGAppsFlyer.shared().logCrossPromoteImpression(app, campaign, java.util.Collections.emptyMap());
    }

}
