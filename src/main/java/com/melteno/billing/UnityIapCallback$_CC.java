/*
 * Static no-op counterparts to each default method of UnityIapCallback. Each takes the callback
 * instance as its first argument, followed by the same parameters. None of them reads its
 * arguments or returns a value, so a call has no effect.
 */
package com.melteno.billing;

public final class UnityIapCallback$_CC {

    public static void $default$onIapSetupDidFinish(UnityIapCallback unityIapCallback, boolean isOK) {
    }

    public static void $default$onIapSubscriptionDidUpdate(UnityIapCallback unityIapCallback, IUnityPurchase[] purchases) {
    }

    public static void $default$onIapPurchaseDidStart(UnityIapCallback unityIapCallback, String purchaseId, IUnitySkuDetails skuDetail) {
    }

    public static void $default$onIapPurchaseDidFail(UnityIapCallback unityIapCallback, String purchaseId, IUnitySkuDetails skuDetail, String message, UnityBillingError code) {
    }

    public static void $default$onIapQuerySkuDetailDidSucceed(UnityIapCallback unityIapCallback, IUnitySkuDetails[] skuDetailsList) {
    }

    public static void $default$onIapQuerySkuDetailDidFail(UnityIapCallback unityIapCallback, String message) {
    }
}
