package com.melteno.analytics.thinkingdata;

/**
 * Settings for ThinkingData.init. rate is the percent (0-100) of events kept; the app open times
 * and country code become super properties.
 */
public class ThinkingDataConfig {
    String appId;
    String serverUrl;
    String bundleId;
    long appOpenTime;
    String countryCode;
    double rate = 100;

    public ThinkingDataConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public ThinkingDataConfig setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public ThinkingDataConfig setBundleId(String bundleId) {
        this.bundleId = bundleId;
        return this;
    }

    public ThinkingDataConfig setAppOpenTime(long appOpenTime) {
        this.appOpenTime = appOpenTime;
        return this;
    }

    public ThinkingDataConfig setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public ThinkingDataConfig setRate(double rate) {
        this.rate = rate;
        return this;
    }
}
