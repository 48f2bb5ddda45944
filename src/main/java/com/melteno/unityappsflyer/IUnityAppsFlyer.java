/*
 * Contract for the attribution and event-tracking backend that UnityAppsFlyer forwards to: it logs
 * events and revenue, reports attribution details such as conversion data and the organic flag,
 * and accepts identifiers such as the customer user ID and uninstall token.
 */
package com.melteno.unityappsflyer;

public interface IUnityAppsFlyer {
    public void logEvent(String pEventName, String pEventValue);
    public void logRevenueEvent(String pEventName, double pPrice, String pCurrency, String pContentId);
    public void logAdRevenue(double revenue, String currency, String monetizationNetwork, String mediationNetwork);
    public boolean isOrganic();
    public void setAdditionalData(String additionalData);
    public String getAttributionId();
    public String getAppsFlyerUID();
    public String getConversionData();
    public String getAttrNetwork();
    public void logAndOpenStore(String packageName, String referer);
    public void logCrossPromoteImpression(String appId, String campaign);
    public void disableRequestServer();
    public void updateUninstallToken(String token);
    public void setCustomerUserId(String pCustomerUserId);
}
