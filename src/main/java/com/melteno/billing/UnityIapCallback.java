/*
 * Listener for purchase, subscription and SKU-detail events from UnityIap. Only
 * onIapPurchaseDidFinish and onIapPurchaseDidRevoke must be implemented; every other event does
 * nothing by default.
 */
package com.melteno.billing;

public interface UnityIapCallback {

    default void onIapSetupDidFinish(boolean isOK) {
    }

    default void onIapSubscriptionDidUpdate(IUnityPurchase[] purchases){
    }

    default void onIapPurchaseDidStart(String purchaseId, IUnitySkuDetails skuDetail) {
    }

    /**
     * Has no default body, so every listener must handle completed purchases.
     */
    void onIapPurchaseDidFinish(IUnityPurchase purchase, IUnitySkuDetails skuDetail);

    default void onIapPurchaseDidFail(String purchaseId, IUnitySkuDetails skuDetail, String message, UnityBillingError code) {
    }

    void onIapPurchaseDidRevoke(IUnityPurchase purchase);

    default void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] skuDetailsList) {
    }

    default void onIapQuerySkuDetailDidFail(String message) {
    }

}
