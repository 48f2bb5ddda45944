/*
 * Contract for an in-app billing backend that UnityIap delegates to. UnityIap.setImpl calls setup
 * with the app context and a callback that relays results to UnityIap's listeners.
 */
package com.melteno.billing;

import android.content.Context;

public interface IUnityIap {

    /**
     * Request methods such as purchase return nothing, so UnityIap listeners learn of outcomes
     * only through the callback passed here.
     */
    void setup(Context context, UnityIapCallback callback);

    boolean isIapSetup();

    boolean isAdRemoved();

    boolean isIapSupported();

    boolean isSubsSetup();

    boolean isSubsSupported();

    void setIsAck(String purchaseToken, boolean isAck);

    String getSubscriptions();

    void purchase(String sku);

    void purchase(String sku, String testType);

    void subs(String sku);

    void subs(String sku, String testType);

    void updateSubs(String oldSku, String newSku);

    void updateSubs(String oldSku, String newSku, String reason);

    String getSubsUrl();

    void restore();

    /**
     * UnityIap passes null when no ids are given.
     */
    void querySkuDetails(String[] skuList);

    void testReset();
}
