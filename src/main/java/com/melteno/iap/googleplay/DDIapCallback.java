/*
 * Receives DDIap's results: setup outcome, finished and failed purchases, loaded SKU details, and
 * the subscription list refreshed on each non-empty purchase batch.
 */
package com.melteno.iap.googleplay;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melteno.billing.UnityBillingError;

public interface DDIapCallback {
    void onIapSetupDidFinish(boolean isSuccess);

    /**
     * Called when a purchase has finished.
     *
     * @param aInfo Purchase information
     */
    void onIapPurchaseDidFinish(Purchase aInfo);

    void onIapPurchaseDidFail(String aSku, UnityBillingError aErrorCode);

    void onIapQuerySkuDetailDidSucceed(SkuDetails[] aInfoArr);

    void onIapSubscriptionDidUpdate(Purchase[] aInfoArr);
}
