/*
 * Static front for analytics that reads the backend into a local once per call, so a concurrent
 * setImpl cannot turn it null between the check and the use. Every ad event builds the same
 * property set through ad(). The impression also sets a super property for later events, and
 * revenue adds ecpm and per-impression revenue. Values go in through put(), which never lets a
 * JSON error stop an event.
 */
package com.melteno.sdk;

import com.melteno.analytics.thinkingdata.TALabel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static ThinkingData access for the app and the game. Calls go to the backend set by setImpl;
 * before that they are dropped (isOn false, distinct id ""). Calls without a label use
 * TALabel.DEFAULT. An ad impression sets the playing_ad_id super property; ad revenue is tracked
 * only after enableTrackRevenue(true).
 */
public class TA {
    /**
     * Backend contract; each method receives the label passed by the caller, or DEFAULT.
     */
    public interface Impl {
        boolean isOn(String label);

        void track(String label, String event, JSONObject properties);

        void userSet(String label, JSONObject properties);

        void userAdd(String label, JSONObject properties);

        void setSuperProperties(String label, JSONObject properties);

        void unsetSuperProperty(String label, String key);

        String getDistinctId(String label);

        void enableAutoTrack(String label);
    }

    /**
     * Used by the overloads without a label, and always by unsetSuperProperty, getDistinctId and
     * enableAutoTrack.
     */
    private static final String DEFAULT = TALabel.DEFAULT.toString();
    /**
     * Volatile so a backend set on one thread is seen by calls on other threads.
     */
    private static volatile Impl sImpl;
    private static volatile boolean sTrackRevenue;

    public static void setImpl(Impl impl) {
        sImpl = impl;
    }

    public static boolean isOn(String label) {
        // Read once, so the null check and the call use the same backend.
        Impl impl = sImpl;
        return impl != null && impl.isOn(label);
    }

    public static void track(String event, JSONObject properties) {
        track(DEFAULT, event, properties);
    }

    public static void track(String label, String event, JSONObject properties) {
        Impl impl = sImpl;
        if (impl != null) impl.track(label, event, properties);
    }

    /**
     * The super property is set before the ad_impression event is tracked, and it is not unset
     * here; each impression sets it again with its own transaction id.
     */
    public static void trackAdImpression(String label, String transactionId, String unitId, String adType, String platform,
                                         String networkUnitId, String adMedian, String token, String creativeId,
                                         String adReviewCreativeId, String dspId, String dspName, String waterfallTestName) {
        JSONObject playing = new JSONObject();
        // A null transaction id leaves the key out, because org.json removes a key put with null.
        put(playing, "playing_ad_id", transactionId);
        setSuperProperties(label, playing);
        track(label, "ad_impression", ad(transactionId, unitId, adType, platform, networkUnitId, adMedian, token,
                creativeId, adReviewCreativeId, dspId, dspName, waterfallTestName));
    }

    /**
     * Close, click and reward carry the same fields as the impression but touch no super property.
     */
    public static void trackAdDidClose(String label, String transactionId, String unitId, String adType, String platform,
                                       String networkUnitId, String adMedian, String token, String creativeId,
                                       String adReviewCreativeId, String dspId, String dspName, String waterfallTestName) {
        track(label, "ad_close", ad(transactionId, unitId, adType, platform, networkUnitId, adMedian, token,
                creativeId, adReviewCreativeId, dspId, dspName, waterfallTestName));
    }

    public static void trackAdDidClick(String label, String transactionId, String unitId, String adType, String platform,
                                       String networkUnitId, String adMedian, String token, String creativeId,
                                       String adReviewCreativeId, String dspId, String dspName, String waterfallTestName) {
        track(label, "ad_click", ad(transactionId, unitId, adType, platform, networkUnitId, adMedian, token,
                creativeId, adReviewCreativeId, dspId, dspName, waterfallTestName));
    }

    public static void trackAdDidReward(String label, String transactionId, String unitId, String adType, String platform,
                                        String networkUnitId, String adMedian, String token, String creativeId,
                                        String adReviewCreativeId, String dspId, String dspName, String waterfallTestName) {
        track(label, "ad_reward", ad(transactionId, unitId, adType, platform, networkUnitId, adMedian, token,
                creativeId, adReviewCreativeId, dspId, dspName, waterfallTestName));
    }

    /** ecpm is per thousand impressions; revenue is this impression's share of it. */
    public static void trackAdRevenue(String label, String transactionId, String unitId, String adType, String platform,
                                      String networkUnitId, Double ecpm, String adMedian, String token, String creativeId,
                                      String adReviewCreativeId, String dspId, String dspName, String waterfallTestName) {
        // With revenue tracking off, the event is dropped before any JSON is built.
        if (!sTrackRevenue) return;
        JSONObject p = ad(transactionId, unitId, adType, platform, networkUnitId, adMedian, token,
                creativeId, adReviewCreativeId, dspId, dspName, waterfallTestName);
        // A missing ecpm is reported as 0 rather than left out.
        double value = ecpm == null ? 0 : ecpm;
        put(p, "ecpm", value);
        // Example: an ecpm of 3.2 gives revenue 0.0032.
        put(p, "revenue", value / 1000);
        track(label, "ad_revenue", p);
    }

    public static void userAdd(String label, JSONObject properties) {
        Impl impl = sImpl;
        if (impl != null) impl.userAdd(label, properties);
    }

    public static void setSuperProperties(String label, JSONObject properties) {
        Impl impl = sImpl;
        if (impl != null) impl.setSuperProperties(label, properties);
    }

    public static void unsetSuperProperty(String key) {
        Impl impl = sImpl;
        if (impl != null) impl.unsetSuperProperty(DEFAULT, key);
    }

    /** Sets user properties. */
    public static void updateProperties(String label, JSONObject properties) {
        Impl impl = sImpl;
        if (impl != null) impl.userSet(label, properties);
    }

    /** Sets the values both as user properties and as super properties of later events. */
    public static void property(String label, JSONObject properties) {
        // User properties are set first, then the same object becomes super properties.
        updateProperties(label, properties);
        setSuperProperties(label, properties);
    }

    public static String getDistinctId() {
        Impl impl = sImpl;
        return impl == null ? "" : impl.getDistinctId(DEFAULT);
    }

    public static void enableAutoTrack() {
        Impl impl = sImpl;
        if (impl != null) impl.enableAutoTrack(DEFAULT);
    }

    public static void enableTrackRevenue(boolean enable) {
        // Checked only by trackAdRevenue; the other ad events ignore it.
        sTrackRevenue = enable;
    }

    /**
     * Shared property set for every ad event; any null argument leaves its key out.
     */
    private static JSONObject ad(String transactionId, String unitId, String adType, String platform, String networkUnitId,
                                 String adMedian, String token, String creativeId, String adReviewCreativeId,
                                 String dspId, String dspName, String waterfallTestName) {
        JSONObject p = new JSONObject();
        put(p, "transaction_id", transactionId);
        put(p, "ad_unit_id", unitId);
        put(p, "ad_type", adType);
        put(p, "ad_platform", platform);
        put(p, "ad_network_unit_id", networkUnitId);
        put(p, "ad_median", adMedian);
        put(p, "ad_token", token);
        put(p, "creative_id", creativeId);
        put(p, "ad_review_creative_id", adReviewCreativeId);
        put(p, "ad_dsp_id", dspId);
        put(p, "ad_dsp_name", dspName);
        put(p, "ad_waterfall_test_name", waterfallTestName);
        return p;
    }

    /**
     * Keeps the checked JSONException out of the builders. Example: a NaN ecpm fails both the ecpm
     * and the revenue put, so the event goes out without either.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // only a non-finite number fails, and it is left out
        }
    }
}
