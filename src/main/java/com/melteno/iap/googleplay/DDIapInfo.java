package com.melteno.iap.googleplay;

/**
 * Per-sku purchase setting kept by DDIap (keyed there by sku): whether buying the sku removes ads.
 */
public class DDIapInfo {
    private boolean mNoAd;

    public static DDIapInfo build(String aSku, boolean aNoAd) {
        DDIapInfo info = new DDIapInfo();
        info.mNoAd = aNoAd;
        return info;
    }

    public boolean isNoAd() {
        return mNoAd;
    }

    public void setNoAd(boolean aNoAd) {
        mNoAd = aNoAd;
    }
}
