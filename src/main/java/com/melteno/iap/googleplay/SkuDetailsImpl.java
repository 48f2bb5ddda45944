/*
 * Wraps a billing-library SkuDetails as an IUnitySkuDetails. Every getter except getSkuType passes
 * straight to the wrapped object. The product type comes from the caller at construction and is
 * kept alongside the wrapped details.
 */
package com.melteno.iap.googleplay;

import com.android.billingclient.api.SkuDetails;
import com.melteno.billing.IUnitySkuDetails;
import com.melteno.billing.UnitySkuType;

public class SkuDetailsImpl implements IUnitySkuDetails {
    private SkuDetails skuDetails;
    /**
     * Kept in its own field because the caller passes it in; it is not read from the wrapped
     * details.
     */
    private UnitySkuType skuType;

    /**
     * Both values are stored as given, with no null check.
     */
    public SkuDetailsImpl(SkuDetails skuDetails, UnitySkuType skuType) {
        this.skuDetails = skuDetails;
        this.skuType = skuType;
    }

    @Override
    public String getOriginalJson() {
        return skuDetails.getOriginalJson();
    }

    @Override
    public String getSku() {
        return skuDetails.getSku();
    }

    @Override
    public UnitySkuType getSkuType() {
        return skuType;
    }

    @Override
    public String getPrice() {
        return skuDetails.getPrice();
    }

    @Override
    public String getTitle() {
        return skuDetails.getTitle();
    }

    @Override
    public String getDescription() {
        return skuDetails.getDescription();
    }

    @Override
    public String getIconUrl() {
        return skuDetails.getIconUrl();
    }

    @Override
    public long getPriceAmountMicros() {
        return skuDetails.getPriceAmountMicros();
    }

    @Override
    public String getPriceCurrencyCode() {
        return skuDetails.getPriceCurrencyCode();
    }
}
