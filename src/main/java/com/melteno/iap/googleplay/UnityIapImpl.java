/*
 * Bridges a Unity-facing billing interface to the DDIap singleton. setup reads a key, product id
 * lists and no-ad settings from metadata and passes them to DDIap.onCreate. onCreate also
 * registers lifecycle forwarding and a DDIapCallback, which converts results into the Unity types
 * and relays them to the stored UnityIapCallback. Each purchase entry point checks mInited, takes
 * the single purchaseLock and shows a loading indicator. The lock is released and the indicator
 * dismissed only when DDIap reports a purchase finish or failure. Until setup succeeds, the
 * guarded queries return false, "" or "[]".
 */
package com.melteno.iap.googleplay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melteno.billing.IUnityIap;
import com.melteno.billing.IUnityPurchase;
import com.melteno.billing.IUnitySkuDetails;
import com.melteno.billing.UnityBillingError;
import com.melteno.billing.UnityIapCallback;
import com.melteno.common.AppContext;
import com.melteno.common.DGLog;
import com.melteno.common.Log;
import com.melteno.common.ui.LoadingIndicator;
import com.melteno.common.util.Util;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityIapImpl implements IUnityIap {
    static final String TAG = "UnityIapImpl";
    /**
     * Set only in onCreate, and setup reaches onCreate only when the key metadata is non-empty.
     * The purchase, subscription and query methods check it.
     */
    private boolean mInited = false;
    /**
     * Becomes true on the first onIapSubscriptionDidUpdate, whether or not that update carries
     * purchases, and is never reset.
     */
    private boolean mSubsInited = false;
    /**
     * Stored by setup even when no key is configured, so NOT_INIT failures can still be reported
     * to it.
     */
    private UnityIapCallback mCallback;
    /**
     * True while a purchase, subscription or subscription change is in flight. isLockPay sets it,
     * and only the finish and fail callbacks clear it.
     */
    private boolean purchaseLock = false;
    /**
     * Keys looked up through Util.getMetaData in setup; the three SKU list values are
     * comma-separated.
     */
    static final String kIabMetaData_Disable_Query_Key = "com.melteno.iab.disable_query";
    static final String kIabMetaData_Skus_InApp = "com.melteno.iab.skus.inapp";
    static final String kIabMetaData_Skus_Subs = "com.melteno.iab.skus.subs";
    static final String kIabMetaData_Skus_Non_Consumable ="com.melteno.iab.skus.non_consumable";

    /**
     * A numeric value parsed into a DDIapType for automatic no-ad handling; the next key lists
     * SKUs to be flagged as no-ad.
     */
    static final String kIabMetaData_Noad = "com.melteno.iab.noad";
    static final String kIabMetaData_Skus_Noad = "com.melteno.iab.skus.noad";
    static final String kIabMetaData_Key = "com.melteno.iab.key";

    @Override
    public boolean isIapSetup() {
        return mInited;
    }

    @Override
    public boolean isSubsSetup() {
        return mSubsInited;
    }

    /**
     * Before setup this returns false without touching DDIap.
     */
    @Override
    public boolean isIapSupported() {
        if (mInited) {
            return DDIap.getInstance().isBillingSupported();
        }
        return false;
    }

    /**
     * Once set up, support depends on whether a subscription update has arrived; DDIap is not
     * asked.
     */
    @Override
    public boolean isSubsSupported() {
        if (mInited) {
            return mSubsInited;
        }
        return false;
    }

    @Override
    public boolean isAdRemoved() {
        return DDIap.getInstance().isNoAD();
    }

    @Override
    public String getSubsUrl() {
        if (mInited) {
            return DDIap.getInstance().userManagerSubscription();
        }
        return "";
    }

    /**
     * Builds a JSON array from each subscription's original JSON. An entry that fails to parse is
     * logged and left out. With no setup or no subscriptions the result is "[]".
     */
    @Override
    public String getSubscriptions() {
        if (mInited) {
            JSONArray array = new JSONArray();
            Purchase[] purchases = DDIap.getInstance().getSubscriptions();
            if ((purchases != null) && (purchases.length > 0)) {
                for(int i= 0; i< purchases.length;i++) {
                    Purchase purchase = purchases[i];
                    try {
                        array.put(new JSONObject(purchase.getOriginalJson()));
                    } catch (JSONException e) {
                        DGLog.e(TAG,e.getMessage());
                    }
                }
                return array.toString();
            }
        }
        return "[]";
    }

    /**
     * The early return makes repeat calls do nothing after a successful setup. Without a non-empty
     * key nothing is initialised and mInited stays false, so later purchases fail with NOT_INIT
     * and setup can run again.
     */
    @Override
    public void setup(Context context, UnityIapCallback callback) {
        if (mInited) {
            return;
        }
        mCallback = callback;
        boolean isDisableQuery = Util.getMetaDataBoolean(kIabMetaData_Disable_Query_Key, false);
        // Only a true value changes DDIap; false leaves its query setting as it is.
        if (isDisableQuery) {
            DDIap.getInstance().setIsQueryEnabled(false);
        }
        Log.d("Iap version %s isDisableQuery %s", "7.1.1.2", isDisableQuery);
        String key = Util.getMetaData(kIabMetaData_Key);
        if (key != null && !key.isEmpty()) {
            List<String> inAppSkus = null;
            String skusInAppListString = Util.getMetaData(kIabMetaData_Skus_InApp);
            if (!TextUtils.isEmpty(skusInAppListString)) {
                // Splits on commas with no trimming, and split drops trailing empty strings, so
                // "a, b," yields ["a", " b"]. An absent or empty value leaves the list null.
                inAppSkus = Arrays.asList(skusInAppListString.split(","));
            }
            List<String> subSkus = null;
            String skusSubsListString = Util.getMetaData(kIabMetaData_Skus_Subs);
            if (!TextUtils.isEmpty(skusSubsListString)) {
                subSkus = Arrays.asList(skusSubsListString.split(","));
            }
            // Same comma format; passed as null when missing or empty.
            String nonConsumableSkusString = Util.getMetaData(kIabMetaData_Skus_Non_Consumable);
            if (nonConsumableSkusString != null && !nonConsumableSkusString.isEmpty()) {
                String[] nonConsumableList = nonConsumableSkusString.split(",");
                onCreate(key, inAppSkus, subSkus, Arrays.asList(nonConsumableList));
            } else {
                onCreate(key, inAppSkus, subSkus, null);
            }

            String noAdType = Util.getMetaData(kIabMetaData_Noad);
            if (noAdType != null && !noAdType.isEmpty()){
                try {
                    // A non-numeric value throws NumberFormatException, which is only printed. A
                    // number that parse maps to null is skipped.
                    DDIap.DDIapType type = DDIap.DDIapType.parse(Long.parseLong(noAdType));
                    if (type != null) {
                        DDIap.getInstance().setAutoNoAdTypes(type);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            String skusNoadString = Util.getMetaData(kIabMetaData_Skus_Noad);
            if (skusNoadString != null && !skusNoadString.isEmpty()) {
                String[] skusNoadList = skusNoadString.split(",");
                // Each listed SKU is flagged as no-ad in DDIap.
                for(int i=0;i<skusNoadList.length;i++) {
                    DDIap.getInstance().setNoAdInfo(skusNoadList[i],true);
                }
            }
        }
    }

    /**
     * Test-and-set: the first caller gets false and takes the lock. Each later caller gets true
     * until a finish or fail callback clears it.
     */
    private boolean isLockPay() {
        if (purchaseLock) {
            return true;
        }
        purchaseLock = true;
        return false;
    }

    /**
     * The init check reports NOT_INIT without taking the lock. The lock is taken before
     * onIapPurchaseDidStart, so a second request made while one is pending returns with no start
     * or fail callback.
     */
    @Override
    public void purchase(String sku) {
        if (!mInited) {
            if (mCallback != null) {
                mCallback.onIapPurchaseDidFail(sku, null, "", UnityBillingError.NOT_INIT);
            }
            return;
        }
        if (isLockPay()) {
            return;
        }
        if (mCallback != null) {
            IUnitySkuDetails unitySkuDetails = DDIap.getInstance().getSkuDetails(sku);
            mCallback.onIapPurchaseDidStart(sku, unitySkuDetails);
        }
        // The progress indicator shown here is dismissed by the DDIap finish or fail callback
        // registered in onCreate.
        Activity activity = AppContext.getInstance().getActivity();
        LoadingIndicator.showProgress(activity, false);
        DDIap.getInstance().purchase(activity, sku);
    }

    /**
     * accountId is logged and discarded, and the call continues as purchase(sku).
     */
    @Override
    public void purchase(String sku, String accountId) {
        DGLog.e(TAG, String.format("purchase %s extra %s is not supported!", sku, accountId));
        purchase(sku);
    }

    /**
     * Only logs; no billing state is touched.
     */
    @Override
    public void  setIsAck(String sku, boolean isAck) {
        DGLog.e(TAG, String.format("setIsAck %s isAck %s is not supported!", sku, isAck));
    }

    /**
     * Same guard, lock and indicator sequence as purchase, but DDIap starts a subscription flow.
     */
    @Override
    public void subs(String sku) {
        if (!mInited) {
            if (mCallback != null) {
                mCallback.onIapPurchaseDidFail(sku, null, "", UnityBillingError.NOT_INIT);
            }
            return;
        }
        if (isLockPay()) {
            return;
        }
        if (mCallback != null) {
            IUnitySkuDetails unitySkuDetails = DDIap.getInstance().getSkuDetails(sku);
            mCallback.onIapPurchaseDidStart(sku, unitySkuDetails);
        }
        Activity activity = AppContext.getInstance().getActivity();
        LoadingIndicator.showProgress(activity, false);
        DDIap.getInstance().subscription(activity, sku);
    }

    @Override
    public void subs(String sku, String accountId) {
        DGLog.e(TAG, String.format("subs %s extra %s is not supported!", sku, accountId));
        subs(sku);
    }

    /**
     * Replaces oldSku with sku. The NOT_INIT failure and the start callback are reported against
     * the new sku, not oldSku.
     */
    @Override
    public void updateSubs(String oldSku, String sku) {
        if (!mInited) {
            if (mCallback != null) {
                mCallback.onIapPurchaseDidFail(sku, null, "", UnityBillingError.NOT_INIT);
            }
            return;
        }
        if (isLockPay()) {
            return;
        }
        if (mCallback != null) {
            IUnitySkuDetails unitySkuDetails = DDIap.getInstance().getSkuDetails(sku);
            mCallback.onIapPurchaseDidStart(sku, unitySkuDetails);
        }
        Activity activity = AppContext.getInstance().getActivity();
        LoadingIndicator.showProgress(activity, false);
        DDIap.getInstance().updateSubscription(activity, oldSku, sku);
    }

    /**
     * Logs the accountId as unsupported and continues as updateSubs(oldSku, sku).
     */
    @Override
    public void updateSubs(String oldSku, String sku, String accountId) {
        DGLog.e(TAG, String.format("updateSubs fromSku %s toSku %s extra %s is not supported!", oldSku, sku, accountId));
        updateSubs(oldSku, sku);
    }

    /**
     * The skus argument is not passed on, because DDIap.querySkuDetails takes no list.
     */
    @Override
    public void querySkuDetails(String[] skus) {
        if (!mInited) {
            return;
        }
        DDIap.getInstance().querySkuDetails();
    }

    /**
     * Does nothing before setup, like querySkuDetails and testReset.
     */
    @Override
    public void restore() {
        if (!mInited) {
            return;
        }
        DDIap.getInstance().restore();
    }

    @Override
    public void testReset() {
        if (!mInited) {
            return;
        }
        DDIap.getInstance().testClearNoAd();
    }

    /**
     * mInited is set first, before DDIap reports setup, so the guard in purchase passes from here
     * on whatever onIapSetupDidFinish later reports.
     */
    public void onCreate(String key, List<String> skuIdListInApp, List<String> skuIdListSubs, List<String> skuIdListNonConsumable) {
        mInited = true;
        // Registers a lifecycle listener on each call. Only app pause, app resume and game destroy
        // are forwarded; the other hooks are empty.
        AppContext.getInstance().registerAppLifecycleCallbacks(new AppContext.AppLifecycleCallbacks() {
            @Override
            public void onGameDidCreate(Activity activity) {

            }

            @Override
            public void onGameDidResume(Activity activity) {

            }

            @Override
            public void onGameDidPause(Activity activity) {

            }

            // Forwards pause then stop; resume below forwards start then resume, the reverse
            // order.
            @Override
            public void onAppDidPause(Context context) {
                DDIap.getInstance().onPause();
                DDIap.getInstance().onStop();
            }

            @Override
            public void onAppDidResume(Context context) {
                DDIap.getInstance().onStart();
                DDIap.getInstance().onResume();
            }

            @Override
            public void onGameDidDestroy(Activity activity) {
                // DDIap is torn down when the game activity is destroyed.
                DDIap.getInstance().onDestroy();
            }
        });
        // The callback turns billing-library objects into Unity types and forwards them. Its two
        // purchase callbacks are the only places purchaseLock is released.
        DDIap.getInstance().onCreate(key, skuIdListInApp, skuIdListSubs, new DDIapCallback() {
            @Override
            public void onIapSetupDidFinish(boolean success) {
                if (mCallback != null) {
                    mCallback.onIapSetupDidFinish(success);
                }
            }

            @Override
            public void onIapPurchaseDidFinish(Purchase purchase) {
                // Lock and indicator are cleared before notifying, so the Unity callback can start
                // another purchase right away.
                purchaseLock = false;
                LoadingIndicator.dismiss();
                if (mCallback != null) {
                    // Sku details are looked up by the converted purchase's SKU so the callback
                    // receives both.
                    IUnityPurchase unityPurchase = DDIap.getInstance().toUnityPurchase(purchase);
                    IUnitySkuDetails unitySkuDetails = DDIap.getInstance().getSkuDetails(unityPurchase.getSku());
                    mCallback.onIapPurchaseDidFinish(unityPurchase, unitySkuDetails);
                }
            }

            @Override
            public void onIapPurchaseDidFail(String sku, UnityBillingError errorCode) {
                purchaseLock = false;
                LoadingIndicator.dismiss();
                IUnitySkuDetails unitySkuDetails = DDIap.getInstance().getSkuDetails(sku);
                // The empty string fills the message argument, so only the error code describes
                // the failure.
                if (mCallback != null) {
                    mCallback.onIapPurchaseDidFail(sku, unitySkuDetails, "", errorCode);
                }
            }

            @Override
            public void onIapQuerySkuDetailDidSucceed(SkuDetails[] skuDetails) {
                if (mCallback != null) {
                    // Converted one-to-one in the same order; skipped entirely when no callback is
                    // set.
                    IUnitySkuDetails[] unitySkuDetails = new IUnitySkuDetails[skuDetails.length];
                    for (int i=0; i < skuDetails.length; i++) {
                        unitySkuDetails[i] = DDIap.getInstance().toUnitySkuDetails(skuDetails[i]);
                    }
                    mCallback.onIapQuerySkuDetailDidSucceed(unitySkuDetails);
                }
            }

            @Override
            public void onIapSubscriptionDidUpdate(Purchase[] purchases) {
                // Set on any update, so isSubsSupported turns true even when the list is empty.
                mSubsInited = true;
                if (purchases != null && purchases.length > 0) {
                    if (mCallback != null) {
                        IUnityPurchase[] unityPurchases = new IUnityPurchase[purchases.length];
                        for (int i=0; i < purchases.length; i++) {
                            unityPurchases[i] = DDIap.getInstance().toUnityPurchase(purchases[i]);
                        }
                        mCallback.onIapSubscriptionDidUpdate(unityPurchases);
                    }
                } else {
                    // A null or empty list reaches the callback as null, not as an empty array.
                    if (mCallback != null) {
                        mCallback.onIapSubscriptionDidUpdate(null);
                    }
                }
            }
        }, skuIdListNonConsumable);
    }
}
