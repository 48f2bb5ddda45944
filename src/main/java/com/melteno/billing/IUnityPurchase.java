/*
 * Read-only view of a purchase, whose fields UnityPurchase.toJSON copies into JSON.
 */
package com.melteno.billing;

public interface IUnityPurchase {
    String getSku();

    UnitySkuType getSkuType();

    long getPurchaseTime();

    int getQuantity();

    boolean isTestOrder();

    String getOrderId();

    String getPurchaseToken();

    String getOriginalJson();

    boolean isAutoRenewing();
}
