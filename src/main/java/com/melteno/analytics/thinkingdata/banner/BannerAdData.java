/*
 * Accumulated banner-ad revenue for one combination of mediation, platform, unit and unit id. It
 * is serialized with Gson under the ad_* keys. Each new impression adds its revenue, a matching
 * eCPM share and one to the count, and logs the new totals when logging is enabled.
 */
package com.melteno.analytics.thinkingdata.banner;

import android.util.Log;

import com.melteno.common.AppContext;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class BannerAdData {
    @SerializedName("ad_revenue")
    private double revenue;

    @SerializedName("ad_ecpm")
    private double ecpm;

    @SerializedName("ad_mediation")
    private String mediation;

    @SerializedName("ad_platform")
    private String platform;

    @SerializedName("ad_unit")
    private String unit;

    @SerializedName("ad_unit_id")
    private String unitId;

    @SerializedName("ad_times")
    private int times;

    /**
     * No-arg constructor for reflective deserialization, such as Gson's when the cached list is
     * loaded.
     */
    private BannerAdData() {
    }

    public BannerAdData(double revenue, String mediation, String platform, String unit, String unitId) {
        this.revenue = revenue;
        // Revenue scaled by 1000, e.g. a revenue of 0.002 gives an ecpm of 2.0.
        this.ecpm = revenue * 1000;
        this.mediation = mediation;
        this.platform = platform;
        this.unit = unit;
        // A null unit id is stored as "", so matches in BannerAdDataManager compare against "".
        this.unitId = unitId != null ? unitId : "";
        this.times = 1;
        if (AppContext.getInstance().isEnableLog()) {
            Log.i("AnalyticsThinkingData", this.toString());
        }
    }


    /**
     * Adds to the running totals. From revenue 0.002 (ecpm 2.0, times 1), adding 0.003 gives
     * revenue 0.005, ecpm 5.0 and times 2, so ecpm sums the per-impression values rather than
     * averaging them.
     */
    public void addRevenue(double revenue) {
        this.revenue += revenue;
        this.ecpm += revenue * 1000;
        this.times += 1;
        if (AppContext.getInstance().isEnableLog()) {
            Log.i("AnalyticsThinkingData", this.toString());
        }
    }

    public double getRevenue() {
        return revenue;
    }

    public double getEcpm() {
        return ecpm;
    }

    public int getTimes() {
        return times;
    }

    public String getMediation() {
        return mediation;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitId() {
        return unitId;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "AdBannerData{ revenue=%f, ecpm=%f, mediation=%s, platform=%s, times=%d, unit=%s, unitId=%s }", revenue, ecpm, mediation, platform, times, unit, unitId);
    }
}
