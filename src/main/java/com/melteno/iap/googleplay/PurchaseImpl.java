/*
 * Adapts a billing Purchase to IUnityPurchase: most getters read the wrapped purchase, while the
 * SKU type is fixed when it is built and the test-order flag is constant.
 */
package com.melteno.iap.googleplay;

import com.android.billingclient.api.Purchase;
import com.melteno.billing.IUnityPurchase;
import com.melteno.billing.UnitySkuType;

public class PurchaseImpl implements IUnityPurchase {
    private Purchase purchase;
    private UnitySkuType skuType;

    public PurchaseImpl(Purchase purchase, UnitySkuType skuType) {
        super();
        this.purchase = purchase;
        this.skuType = skuType;

    }


    @Override
    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    @Override
    public String getSku() {
        // Only the first SKU of the purchase is exposed, as DDIap also uses.
        return purchase.getSkus().get(0);
    }

    @Override
    public UnitySkuType getSkuType() {
        return skuType;
    }

    @Override
    public String getOrderId() {
        return purchase.getOrderId();
    }

    @Override
    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    @Override
    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    @Override
    public boolean isAutoRenewing() {
        return purchase.isAutoRenewing();
    }

    @Override
    public int getQuantity() {
        return purchase.getQuantity();
    }

    @Override
    public boolean isTestOrder() {
        // Always false; the wrapped purchase is not consulted.
        return false;
    }
}
