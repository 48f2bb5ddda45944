/*
 * Central entry point for in-app purchases and subscriptions, delegating to an IUnityIap
 * implementation installed with setImpl. Installing an implementation calls its setup with the app
 * context and a callback that re-posts every result through AppContext.run and then fans it out to
 * all listeners registered with addCallback. The static helpers check for an implementation first
 * and return false, "" or nothing when it is absent. Purchase, subscription, restore and query
 * requests are posted through AppContext.run, while status reads call the implementation directly.
 */
package com.melteno.billing;

import android.text.TextUtils;

import com.melteno.common.AppContext;
import com.melteno.common.DGLog;
import com.melteno.common.Event;
import com.melteno.common.util.StringUtil;

public class UnityIap {
    private static UnityIap INSTANCE;

    public UnityIap() {
    }

    /**
     * Lazily creates the shared instance; synchronized so that concurrent first calls receive the
     * same object.
     */
    public static synchronized UnityIap getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UnityIap();
        }
        return INSTANCE;
    }

    private final String TAG = "UnityIap";
    /**
     * Listener list for UnityIapCallback; every event from the implementation reaches each
     * registered callback through it.
     */
    private final Event<UnityIapCallback> event = new Event<>();
    /**
     * Null until setImpl receives a non-null implementation; every static helper checks it before
     * use.
     */
    private IUnityIap impl;

    public void addCallback(UnityIapCallback callback) {
        event.addListener(callback);
    }

    public void removeCallback(UnityIapCallback callback) {
        event.removeListener(callback);
    }

    /**
     * Passing null clears the implementation without calling setup, and the helpers then do
     * nothing. Callbacks already added stay registered.
     */
    public void setImpl(IUnityIap impl) {
        DGLog.d(TAG, StringUtil.format("interface version %s", "2.1.2"));
        this.impl = impl;
        if (impl != null) {
            // Setup receives this wrapper rather than the listeners themselves, so callbacks added
            // or removed later still start or stop receiving events.
            impl.setup(AppContext.getContext(), new UnityIapCallback() {
                @Override
                public void onIapSetupDidFinish(boolean isOK) {
                    // Each event is handed to AppContext.run before listeners are notified, rather
                    // than notifying them directly inside the implementation's call.
                    AppContext.run(() -> {
                        event.notifyListeners(callback -> callback.onIapSetupDidFinish(isOK));
                    });
                }

                @Override
                public void onIapSubscriptionDidUpdate(IUnityPurchase[] purchases) {
                    AppContext.run(() -> {
                        event.notifyListeners(callback -> callback.onIapSubscriptionDidUpdate(purchases));
                    });
                }

                @Override
                public void onIapPurchaseDidStart(String sku, IUnitySkuDetails details) {
                    AppContext.run(() -> {
                        event.notifyListeners(callback -> callback.onIapPurchaseDidStart(sku, details));
                    });
                }

                @Override
                public void onIapPurchaseDidFinish(IUnityPurchase purchase, IUnitySkuDetails details) {
                    AppContext.run(() -> {
                        event.notifyListeners(callback -> callback.onIapPurchaseDidFinish(purchase, details));
                    });
                }

                @Override
                public void onIapPurchaseDidFail(String sku, IUnitySkuDetails details, String message, UnityBillingError code) {
                    AppContext.run(() -> {
                        event.notifyListeners(callback -> callback.onIapPurchaseDidFail(sku, details, message, code));
                    });
                }

                @Override
                public void onIapPurchaseDidRevoke(IUnityPurchase purchase) {
                    AppContext.run(() -> {
                        event.notifyListeners(callback -> callback.onIapPurchaseDidRevoke(purchase));
                    });
                }

                @Override
                public void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] details) {
                    AppContext.run(() -> {
                        event.notifyListeners(callback -> callback.onIapQuerySkuDetailDidSucceed(details));
                    });
                }

                @Override
                public void onIapQuerySkuDetailDidFail(String message) {
                    AppContext.run(() -> {
                        event.notifyListeners(callback -> callback.onIapQuerySkuDetailDidFail(message));
                    });
                }
            });
        }
    }

    public IUnityIap getImpl() {
        return impl;
    }

    /**
     * Returns false when no implementation is installed.
     */
    public static boolean isIAPNoAD() {
        if (getInstance().impl == null) return false;
        return getInstance().impl.isAdRemoved();
    }

    public static boolean isIAPSupported() {
        if (getInstance().impl == null) return false;
        return getInstance().impl.isIapSupported();
    }

    public static void setIsAck(String token, boolean isAck) {
        if (getInstance().impl == null) return;
        getInstance().impl.setIsAck(token, isAck);
    }

    /**
     * Reports the implementation's isSubsSupported, not isSubsSetup.
     */
    public static boolean isSubscriptionInited() {
        if (getInstance().impl == null) return false;
        return getInstance().impl.isSubsSupported();
    }

    public static String getSubscriptions() {
        if (getInstance().impl == null) return "";
        return getInstance().impl.getSubscriptions();
    }

    @Deprecated
    public void setAutoNoAdType(long type) {
    }

    @Deprecated
    public static void init() {
    }

    public static void purchase(String skuId) {
        // The null check runs on the caller's side, and impl is read again when the posted task
        // runs.
        if (getInstance().impl == null) return;
        AppContext.run(() -> {
            getInstance().impl.purchase(skuId);
        });
    }

    public static void purchase(String skuId, String source) {
        if (getInstance().impl == null) return;
        AppContext.run(() -> {
            getInstance().impl.purchase(skuId, source);
        });
    }

    public static void subscription(String skuId) {
        if (getInstance().impl == null) return;
        AppContext.run(() -> {
            getInstance().impl.subs(skuId);
        });
    }

    public static void subscription(String skuId, String source) {
        if (getInstance().impl == null) return;
        AppContext.run(() -> {
            getInstance().impl.subs(skuId, source);
        });
    }

    public static void updateSubscription(String oldSkuId, String newSkuId) {
        if (getInstance().impl == null) return;
        AppContext.run(() -> {
            getInstance().impl.updateSubs(oldSkuId, newSkuId);
        });
    }

    public static void updateSubscription(String oldSkuId, String newSkuId, String source) {
        if (getInstance().impl == null) return;
        AppContext.run(() -> {
            getInstance().impl.updateSubs(oldSkuId, newSkuId, source);
        });
    }

    public static String userManagerSubscription() {
        if (getInstance().impl == null) return "";
        return getInstance().impl.getSubsUrl();
    }

    public static void restore() {
        if (getInstance().impl == null) return;
        AppContext.run(() -> {
            getInstance().impl.restore();
        });
    }

    public static void querySkuDetails() {
        if (getInstance().impl == null) return;
        // Posts a call to querySkuDetails(null), which posts again, so the implementation receives
        // null after two passes through AppContext.run.
        AppContext.run(() -> querySkuDetails(null));
    }

    /**
     * A comma-separated id list such as "a,b" becomes {"a", "b"}, and spaces are not trimmed; null
     * or "" passes null to the implementation.
     */
    public static void querySkuDetails(String skuIds) {
        if (getInstance().impl == null) return;
        AppContext.run(() -> {
            if (TextUtils.isEmpty(skuIds)) {
                getInstance().impl.querySkuDetails(null);
            } else {
                getInstance().impl.querySkuDetails(skuIds.split(","));
            }
        });
    }


    @Deprecated
    public static void validate(String source) {
        // Only refreshes SKU details; source is ignored.
        querySkuDetails();
    }

    @Deprecated
    public static void setNonConsumableSku(String sku) {
    }

    @Deprecated
    public static void setNoAdInfo(String sku, boolean needPurchase) {

    }

    @Deprecated
    public static void setNoAd(String sku, boolean needPurchase) {

    }

    /**
     * Calls testReset immediately rather than through AppContext.run.
     */
    public static void testClearNoAd() {
        if (getInstance().impl == null) return;
        getInstance().impl.testReset();
    }
}
