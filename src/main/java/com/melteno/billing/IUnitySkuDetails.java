/*
 * Read-only product listing details, including price in micros and currency code, passed to
 * purchase and SKU-query callbacks.
 */
package com.melteno.billing;

public interface IUnitySkuDetails {

    String getSku();

    UnitySkuType getSkuType();

    String getTitle();

    String getDescription();

    String getIconUrl();

    long getPriceAmountMicros();

    String getPriceCurrencyCode();

    String getPrice();

    String getOriginalJson();
}
