// Stand-in for the AppsFlyer SDK's DMA consent record (com.appsflyer.AppsFlyerConsent).
package com.appsflyer;

/**
 * Unlike the SDK's class, this stub has no getters; the fields only feed toString.
 */
public class AppsFlyerConsent {
    private final boolean gdprUser;
    private final Boolean dataUsage;
    private final Boolean adsPersonalization;
    private final Boolean adStorage;

    public AppsFlyerConsent(boolean isUserSubjectToGDPR, Boolean hasConsentForDataUsage,
                            Boolean hasConsentForAdsPersonalization, Boolean hasConsentForAdStorage) {
        gdprUser = isUserSubjectToGDPR;
        dataUsage = hasConsentForDataUsage;
        adsPersonalization = hasConsentForAdsPersonalization;
        adStorage = hasConsentForAdStorage;
    }

    @Override
    public String toString() {
        return "gdpr=" + gdprUser + " dataUsage=" + dataUsage + " adsPersonalization=" + adsPersonalization + " adStorage=" + adStorage;
    }
}
