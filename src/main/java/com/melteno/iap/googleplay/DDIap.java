/*
 * Singleton that wraps BillingManager and turns its billing events into DDIapCallback calls,
 * handing most of its work to AppContext.run. onCreate must come first: it stores the callback,
 * copies the non-consumable SKU list, builds the BillingManager and queries purchases and SKU
 * details once the service connects. Successful purchase updates go to handlePurchases, or wait in
 * mPendingPurchases while paused. handlePurchases may turn on a persisted no-ad flag, then
 * consumes, acknowledges or reports each purchase, and consume or acknowledge results come back
 * through handlePurchase. mCurrentSku marks the purchase flow in progress, so a failure is charged
 * to it once and then cleared.
 */
package com.melteno.iap.googleplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melteno.billing.IUnityPurchase;
import com.melteno.billing.IUnitySkuDetails;
import com.melteno.billing.UnityBillingError;
import com.melteno.billing.UnitySkuType;
import com.melteno.common.AppContext;
import com.melteno.common.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class DDIap implements BillingManager.BillingUpdatesListener {
    static final String TAG = "DDIap";

    /**
     * When true, purchase() skips the billing flow and calls testHandlePurchase directly; changed
     * only through setDebug.
     */
    private static boolean iapDebug = false;
    private static DDIap INSTANCE = null;

    /**
     * Chooses which purchases turn on no-ad automatically when no DDIapInfo is registered for
     * their SKU: None turns none on, All turns on every kind.
     */
    public enum DDIapType {
        None(0),//
        NonSubscription(1),//
        Subscription(2),//
        All(3),//
        ;

        private final long mValue;

        DDIapType(long aValue) {
            mValue = aValue;
        }

        public long getValue() {
            return mValue;
        }

        /**
         * Compares the value with each constant's getValue in turn; any value other than 0 to 3
         * gives null, which callers must handle.
         */
        public static DDIapType parse(long aValue) {
            if (aValue == None.getValue()) {
                return None;
            } else if (aValue == NonSubscription.getValue()) {
                return NonSubscription;
            } else if (aValue == Subscription.getValue()) {
                return Subscription;
            } else if (aValue == All.getValue()) {
                return All;
            } else {
                return null;
            }
        }
    }

    // preference key of the no-ad flag
    static final String KEY_NOAD = "DDIap_NOAD";

    DDIapCallback mCallback;

    BillingManager mHelper;

    /**
     * SKUs that are acknowledged instead of consumed; null means every SKU counts as consumable
     * (see isConsumable).
     */
    List<String> mNonConsumedSkus;

    /**
     * SKU of the flow started by purchase, subscription or updateSubscription; cleared once that
     * SKU succeeds or fails.
     */
    String mCurrentSku;

    /**
     * While set, successful purchase updates are stored in mPendingPurchases, replacing any
     * earlier list, and handled in onResume.
     */
    boolean mPaused = false;
    List<Purchase> mPendingPurchases;
    /**
     * Set by query() when it sends each request, so repeated onStart or onResume calls do not send
     * it again; only onStop clears them.
     */
    boolean mIsQueryPurchase = false;
    boolean mIsQuerySkuDetails = false;
    /**
     * Gates only the purchase query in query(); switching it back on through setIsQueryEnabled
     * runs query() at once.
     */
    boolean mIsQueryEnabled = true;
    /**
     * Set by querySkuDetails; from then on, a SKU-details result switches queries back on.
     */
    boolean mIsAppSetup = false;
    boolean mTestModel = false;

    /**
     * Cache of the persisted no-ad flag: -1 means not read yet, 0 off, 1 on.
     */
    int mNoAd = -1;
    /**
     * Per-SKU no-ad settings from setNoAdInfo; created on first use, so null means none
     * registered.
     */
    HashMap<String, DDIapInfo> mPurchaseInfo;
    DDIapType mAutoNoAdType = DDIapType.NonSubscription;


    private DDIap() {
    }

    /**
     * Creates the instance on first call; synchronized so concurrent first calls share one object.
     */
    public synchronized static DDIap getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DDIap();
        }
        return INSTANCE;
    }

    @Override
    public void onBillingSetupFinished() {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "onBillingSetupFinished");
        }

        // Passes isBillingSupported to the callback, so a connection without billing support
        // reports false.
        AppContext.run(() -> {
            if (mCallback != null) {
                mCallback.onIapSetupDidFinish(isBillingSupported());
            }
        });
    }

    /**
     * Receives the result of consumeAsync from handlePurchases; the outcome is handled the same
     * way as an acknowledgement.
     */
    @Override
    public void onConsumePurchase(Purchase aPurchase, BillingResult aResult) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "onConsumeFinished:" + aPurchase.getSkus().get(0) + ";result=" + aResult);
        }

        AppContext.run(() -> {
            handlePurchase(aPurchase, aResult);

            // Test mode only, set by testClearNoAd: a toast confirms each successful consume.
            if (mTestModel && aResult.getResponseCode() == BillingResponseCode.OK) {
                UiUtil.toast("测试接口 => Sku:%s 消费成功！广告生效需要重启！", aPurchase.getSkus().get(0));
            }
        });
    }

    @Override
    public void onAcknowledgePurchase(Purchase aPurchase, BillingResult aResult) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "onAcknowledgePurchase:" + aPurchase.getSkus().get(0) + ";result=" + aResult);
        }

        AppContext.run(() -> handlePurchase(aPurchase, aResult));
    }

    private void handlePurchase(Purchase aPurchase, BillingResult aResult) {
        // Success needs both an OK result and the PURCHASED state; it clears mCurrentSku if it
        // matches and reports the purchase as finished.
        if (aResult.getResponseCode() == BillingResponseCode.OK && aPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (aPurchase.getSkus().get(0).equals(mCurrentSku)) {
                mCurrentSku = null;
            }

            if (mCallback != null) {
                mCallback.onIapPurchaseDidFinish(aPurchase);
            }
        } else if (aPurchase.getSkus().get(0).equals(mCurrentSku)) {
            mCurrentSku = null;

            // Maps the billing response code to the shared error enum used by the callback.
            BillingError billingError = BillingError.toBillingError(aResult.getResponseCode());
            onPurchaseFailed(aPurchase.getSkus().get(0), billingError.toUnityBillingError());
        }
    }

    /**
     * Callback that notifies when a purchase is updated.
     *
     * @param aResult  response output code.
     * @param aInfoArr list of purchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult aResult, List<Purchase> aInfoArr) {
        AppContext.run(() -> {
            // With an OK result, purchases are handled now, or kept for onResume if paused.
            if (aResult.getResponseCode() == BillingResponseCode.OK) {
                if (mPaused) {
                    mPendingPurchases = aInfoArr;
                } else {
                    handlePurchases(aInfoArr);
                }
            } else {
                BillingError billingError = BillingError.toBillingError(aResult.getResponseCode());

                // With no purchases, the failure is charged to mCurrentSku if a flow is in
                // progress, then cleared.
                if (aInfoArr == null || aInfoArr.isEmpty()) {
                    if (AppContext.getInstance().isEnableLog()) {
                        Log.e(TAG, "onPurchasesUpdated:empty;code=" + aResult);
                    }

                    if (mCurrentSku != null) {
                        onPurchaseFailed(mCurrentSku, billingError.toUnityBillingError());
                        mCurrentSku = null;
                    }
                } else {
                    // With purchases, one failure per purchase's first SKU is reported, and
                    // mCurrentSku is left as it is.
                    for (Purchase pay : aInfoArr) {
                        if (AppContext.getInstance().isEnableLog()) {
                            Log.i(TAG, "onPurchasesUpdated:" + pay.getSkus().get(0) + ";code=" + aResult);
                        }

                        onPurchaseFailed(pay.getSkus().get(0), billingError.toUnityBillingError());
                    }
                }
            }
        });
    }

    /**
     * Callback with the result of a sku details query.
     *
     * @param aResult  result.
     * @param aInfoArr list of sku details.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult aResult, List<SkuDetails> aInfoArr) {
        // A non-OK result is only logged; the callback hears nothing, and mIsQuerySkuDetails stays
        // set, so query() will not ask again until onStop.
        if (aResult.getResponseCode() != BillingResponseCode.OK) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.e(TAG, "Failed to query inventory: " + aResult.getResponseCode());
            }
            return;
        }

        AppContext.run(() -> handleSkuDetails(aInfoArr));
    }

    /**
     * Hands all details to the callback as one array; after that, if the app has called
     * querySkuDetails and queries were disabled, switches them on, which runs query().
     */
    private void handleSkuDetails(List<SkuDetails> aInfoArr) {
        if (mCallback != null) {
            mCallback.onIapQuerySkuDetailDidSucceed(aInfoArr.toArray(new SkuDetails[aInfoArr.size()]));
        }

        if (mIsAppSetup) {
            if (!mIsQueryEnabled) {
                setIsQueryEnabled(true);
            }
        }
    }


    /**
     * Creates and initializes the {@link BillingManager}
     *
     * @param aPublicKey     key passed to the BillingManager.
     * @param aInAppSkus     in app sku.
     * @param aSubscribeSkus subscribe sku.
     * @param aCallback      DDIapCallback.
     * @param aNonConsumedArr non consumable sku.
     */
    public void onCreate(String aPublicKey, List<String> aInAppSkus, List<String> aSubscribeSkus, DDIapCallback aCallback, List<String> aNonConsumedArr) {
        //iap callback
        mCallback = aCallback;

        //none consumed sku.
        mNonConsumedSkus = (aNonConsumedArr != null) ? new ArrayList<>(aNonConsumedArr) : null;

        // The non-consumable list above is copied, so setNonConsumableSku changes this copy, not
        // the caller's list; this object is the manager's listener.
        mHelper = new BillingManager(AppContext.getContext(), this, aPublicKey, aInAppSkus, aSubscribeSkus);
        // query runs once the service connects, sending the first purchase and SKU-details
        // requests.
        mHelper.startServiceConnection(this::query);
    }

    /**
     * Destroy the helper.
     */
    public void onDestroy() {
        // Afterwards mHelper is null, so isBillingSupported and the other helper checks return
        // false or null.
        if (mHelper != null) {
            mHelper.destroy();
            mHelper = null;
        }
    }

    /**
     * Purchases waiting for onResume are handled there, so no new query is sent now.
     */
    public void onStart() {
        if (mPendingPurchases != null) {
            return;
        }

        query();
    }

    /**
     * Purchases updated while paused are kept until {@link #onResume()}.
     */
    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;

        // The field is cleared before handling, so the same list is not handled twice.
        if (mPendingPurchases != null) {
            List<Purchase> tmpPays = mPendingPurchases;
            mPendingPurchases = null;
            handlePurchases(tmpPays);
        } else {
            query();
        }
    }

    /**
     * Clears both query flags so the next onStart or onResume queries again.
     */
    public void onStop() {
        mIsQueryPurchase = false;
        mIsQuerySkuDetails = false;
    }

    /**
     * Nothing is sent unless billing is supported; each request goes out at most once between
     * onStop calls.
     */
    private void query() {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "query...");
        }

        //是否可以访问支付
        if (!canPurchase()) {
            return;
        }

        //查询历史购买信息
        if (mIsQueryEnabled && !mIsQueryPurchase) {
            mIsQueryPurchase = true;
            mHelper.queryPurchases();
        }

        //查询商品信息
        if (!mIsQuerySkuDetails) {
            mIsQuerySkuDetails = true;
            mHelper.querySkuDetails();
        }
    }


    /**
     * Shown on AppContext's activity when a purchase cannot start or a restore cannot run.
     */
    public void showPurchaseErrorTipsDialog() {
        new AlertDialog.Builder(AppContext.getInstance().getActivity()).setTitle(R.string.dlg_iab_error_title)//
                .setMessage(R.string.dlg_iab_error_tips)//
                .setPositiveButton(R.string.dlg_iab_bt_ok, (dialog, which) -> dialog.dismiss()).create().show();
    }


    public boolean isQueryEnabled() {
        return mIsQueryEnabled;
    }

    public void setIsQueryEnabled(boolean aFlag) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "setIsQueryEnabled:" + aFlag);
        }

        // Only a change has an effect; disabling just stops later purchase queries in query().
        if (mIsQueryEnabled != aFlag) {
            mIsQueryEnabled = aFlag;
            if (aFlag) {
                query();
            }
        }
    }

    public void setAutoNoAdTypes(DDIapType aType) {
        mAutoNoAdType = aType;
    }

    /**
     * Checks if Billing feature is supported
     *
     * @return Returns True if Billing feature is supported otherwise False.
     */
    public boolean isBillingSupported() {
        return mHelper != null && mHelper.isBillingSupported();
    }

    public boolean areSubscriptionsSupported() {
        return mHelper != null && mHelper.isSubscriptionSupported();
    }

    /**
     * With the helper, a SKU is a subscription only if its loaded details say SUBS; otherwise
     * consumable unless listed as non-consumed, else ENTITLED. A listed non-subscription SKU gives
     * ENTITLED, an unlisted one CONSUMABLE.
     */
    public UnitySkuType getSkuType(String aSku) {
        if (mHelper != null) {
            SkuDetails details = mHelper.getSkuDetails(aSku);

            if (details != null && BillingClient.SkuType.SUBS.equals(details.getType())) {
                return UnitySkuType.SUBSCRIPTION;
            }
        } else {
            if (isSubscriptions(aSku)) {
                return UnitySkuType.SUBSCRIPTION;
            }
        }

        if (isConsumable(aSku)) {
            return UnitySkuType.CONSUMABLE;
        }

        return UnitySkuType.ENTITLED; // Always return entitlement when Consumable is not specified.
    }

    /**
     * The type is taken from the purchase's first SKU.
     */
    public IUnityPurchase toUnityPurchase(Purchase aPurchase) {
        return new PurchaseImpl(aPurchase, getSkuType(aPurchase.getSkus().get(0)));
    }

    public IUnitySkuDetails toUnitySkuDetails(SkuDetails aDetails) {
        return new SkuDetailsImpl(aDetails, getSkuType(aDetails.getSku()));
    }

    public IUnitySkuDetails getSkuDetails(String aSku) {
        if (mHelper != null) {
            final SkuDetails details = mHelper.getSkuDetails(aSku);
            // Null when the helper is gone or the SKU's details are not loaded.
            return (details != null) ? new SkuDetailsImpl(details, getSkuType(aSku)) : null;
        }
        return null;
    }


    public Purchase[] getSubscriptions() {
        return mHelper != null ? mHelper.getSubscriptions() : null;
    }

    public boolean canPurchase() {
        return isBillingSupported();
    }

    //是否已去广告.
    public boolean isNoAD() {
        // The activity's private preferences are read only on the first call; later calls use the
        // cached 0 or 1.
        if (-1 == mNoAd) {
            SharedPreferences prefs = AppContext.getInstance().getActivity().getPreferences(Context.MODE_PRIVATE);
            mNoAd = prefs.getBoolean(KEY_NOAD, false) ? 1 : 0;
        }
        return 1 == mNoAd;
    }

    public boolean isSubscriptions(String aSku) {
        return mHelper != null && mHelper.isSubscriptions(aSku);
    }

    public boolean isSubscriptions(Purchase aPay) {
        return mHelper != null && mHelper.isSubscriptions(aPay);
    }

    public DDIapInfo getIapInfo(String aProductId) {
        if (mPurchaseInfo == null) {
            return null;
        }
        // Null when nothing is registered for this product id.
        return mPurchaseInfo.containsKey(aProductId) ? mPurchaseInfo.get(aProductId) : null;
    }

    /**
     * Updates an existing entry or adds a new one, creating the map on first use.
     */
    public void setNoAdInfo(String aSku, boolean aNoAd) {
        DDIapInfo info = getIapInfo(aSku);
        if (info == null) {
            if(mPurchaseInfo == null){
                mPurchaseInfo = new HashMap<>();
            }
            info = DDIapInfo.build(aSku, aNoAd);
            mPurchaseInfo.put(aSku, info);
        } else {
            info.setNoAd(aNoAd);
        }
    }

    public void setNonConsumableSku(String aSku) {
        // Null or empty SKUs are ignored, and a SKU already listed is not added again.
        if (aSku == null || aSku.isEmpty()) {
            return;
        }

        if (mNonConsumedSkus == null) {
            mNonConsumedSkus = new ArrayList<>();
        }

        if (!mNonConsumedSkus.contains(aSku)) {
            mNonConsumedSkus.add(aSku);
        }

    }


    /**
     * JSON field names of a purchase record, the same names testHandlePurchase writes.
     */
    public static final String ORIGINAL_ORDERID = "orderId";
    public static final String ORIGINAL_SKU = "productId";
    public static final String ORIGINAL_PURCHASETIME = "purchaseTime";
    public static final String ORIGINAL_PURCHASETOKEN = "purchaseToken";
    public static final String ORIGINAL_AUTORENEWING = "autoRenewing";

    /**
     * Base address for subscription management; userManagerSubscription appends sku and package
     * parameters.
     */
    public static String SUB_MANAGER_URL = "https://play.google.com/store/account/subscriptions";

    /**
     * Returns early if no-ad is already on; otherwise updates the cache and stores true with
     * apply, which writes in the background.
     */
    private void setNoAD() {
        if (isNoAD()) {
            return;
        } else {
            mNoAd = 1;
        }

        //保存
        SharedPreferences.Editor e = AppContext.getInstance().getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        e.putBoolean(KEY_NOAD, true);
        e.apply();
    }

    /**
     * A null list makes every SKU consumable; otherwise only unlisted SKUs are.
     */
    private boolean isConsumable(String aSku) {
        if (mNonConsumedSkus != null) {
            return !mNonConsumedSkus.contains(aSku);
        }
        return true;
    }

    private void onPurchaseFailed(String sku, UnityBillingError aErrorCode) {
        if (mCallback != null) {
            // When billing is unsupported, FEATURE_NOT_SUPPORTED replaces the given error code.
            if (!isBillingSupported()) {
                mCallback.onIapPurchaseDidFail(sku, UnityBillingError.FEATURE_NOT_SUPPORTED);
            } else {
                mCallback.onIapPurchaseDidFail(sku, aErrorCode);
            }
        }
    }

    private void handlePurchases(List<Purchase> aPayArr) {
        // An empty result fails the SKU in flight, if any, with ERROR.
        if (aPayArr == null || aPayArr.isEmpty()) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "handlePurchases:pay info is null");
            }

            if (mCurrentSku != null) {
                onPurchaseFailed(mCurrentSku, UnityBillingError.ERROR);
                mCurrentSku = null;
            }
        } else {
            if (mCallback != null) {
                // The subscription list is sent once per non-empty batch, before the purchases are
                // walked.
                mCallback.onIapSubscriptionDidUpdate(getSubscriptions());
            }

            for (Purchase pay : aPayArr) {
                if (AppContext.getInstance().isEnableLog()) {
                    Log.i(TAG, pay.getOriginalJson());
                }

                // A purchase not in the PURCHASED state is skipped, and fails the flow if it is
                // the SKU in flight.
                if (pay.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    if (AppContext.getInstance().isEnableLog()) {
                        Log.e(TAG, "skip:PurchaseState=" + pay.getPurchaseState());
                    }

                    if (pay.getSkus().get(0).equals(mCurrentSku)) {
                        onPurchaseFailed(mCurrentSku, UnityBillingError.ERROR);
                        mCurrentSku = null;
                    }
                    continue;
                }

                // While no-ad is off, registered info decides; otherwise mAutoNoAdType does. With
                // the default NonSubscription, an unregistered one-time purchase turns no-ad on
                // and a subscription does not.
                DDIapInfo info = getIapInfo(pay.getSkus().get(0));
                if (!isNoAD()) {
                    if (info != null) {
                        if (info.isNoAd()) {
                            setNoAD();
                        }
                    } else {
                        if (DDIapType.None != mAutoNoAdType) {
                            if (DDIapType.All == mAutoNoAdType || (DDIapType.Subscription == mAutoNoAdType && isSubscriptions(pay)) || (DDIapType.NonSubscription == mAutoNoAdType && !isSubscriptions(pay))) {
                                setNoAD();
                            }
                        }
                    }
                }

                // Consumable one-time purchases go to consumeAsync and are reported from
                // onConsumePurchase.
                if (isConsumable(pay.getSkus().get(0)) && !isSubscriptions(pay)) {
                    mHelper.consumeAsync(pay);
                } else {
                    // Others are acknowledged if needed and reported from onAcknowledgePurchase;
                    // purchases already acknowledged are reported here at once.
                    if (!pay.isAcknowledged()) {
                        mHelper.ackAsync(pay);
                    } else {
                        if (pay.getSkus().get(0).equals(mCurrentSku)) {
                            mCurrentSku = null;
                        }

                        if (mCallback != null) {
                            mCallback.onIapPurchaseDidFinish(pay);
                        }
                    }
                }
            }
        }
    }

    public void purchase(Activity aActivity, String aSku) {
        // Needs billing support and loaded SKU details; otherwise fails at once and shows the
        // error dialog.
        if (canPurchase() && mHelper.getSkuDetails(aSku) != null) {
            // Set before the flow starts, so later results can be matched to this SKU.
            this.mCurrentSku = aSku;

            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "purchase...:sku=" + mCurrentSku);
            }

            if (iapDebug) {
                testHandlePurchase(aSku);
            } else {
                mHelper.launchBillingFlow(aActivity, aSku);
            }
        } else {
            onPurchaseFailed(aSku, UnityBillingError.ERROR);
            showPurchaseErrorTipsDialog();
        }
    }

    public void subscription(Activity aActivity, String aSku) {
        // Like purchase, but also needs subscription support and has no debug path.
        if (canPurchase() && areSubscriptionsSupported() && mHelper.getSkuDetails(aSku) != null) {
            this.mCurrentSku = aSku;

            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "subscription...:sku=" + mCurrentSku);
            }

            mHelper.launchBillingFlow(aActivity, aSku);
        } else {
            onPurchaseFailed(aSku, UnityBillingError.ERROR);
            showPurchaseErrorTipsDialog();
        }
    }

    public void updateSubscription(Activity aActivity, String aOldSku, String aNewSku) {
        // Both SKUs need loaded details; mCurrentSku takes the new SKU, so results are matched to
        // it.
        if (canPurchase() && areSubscriptionsSupported() && mHelper.getSkuDetails(aOldSku) != null
                && mHelper.getSkuDetails(aNewSku) != null) {
            this.mCurrentSku = aNewSku;

            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "updateSubscription...:sku=" + mCurrentSku);
            }

            mHelper.launchBillingFlow(aActivity, aNewSku, aOldSku);
        } else {
            onPurchaseFailed(aNewSku, UnityBillingError.ERROR);
            showPurchaseErrorTipsDialog();
        }
    }

    public String userManagerSubscription() {
        Purchase[] subs = getSubscriptions();
        // Without a subscription list, the bare base address is returned.
        if (subs == null) {
            if (AppContext.getInstance().isEnableLog()) {
                Log.i(TAG, "userManagerSubscription:" + SUB_MANAGER_URL);
            }
            return SUB_MANAGER_URL;
        }

        // The first subscription with a non-empty SKU and package name gives the address; if none
        // qualifies, an empty string is returned.
        for (Purchase sub : subs) {
            if (!sub.getSkus().get(0).equals("") && !sub.getPackageName().equals("")) {
                String url = SUB_MANAGER_URL + String.format("?sku=%s&package=%s", sub.getSkus().get(0), sub.getPackageName());

                if (AppContext.getInstance().isEnableLog()) {
                    Log.i(TAG, "userManagerSubscription:" + url);
                }
                return url;
            }
        }

        if (AppContext.getInstance().isEnableLog()) {
            Log.e(TAG, "userManagerSubscription:empty");
        }
        return "";
    }

    /**
     * The argument is only logged; the call does the same as querySkuDetails.
     */
    @Deprecated
    public void validate(String aSkus) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "validate...:skus=" + aSkus);
        }

        querySkuDetails();
    }

    public void querySkuDetails() {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "querySkuDetails...");
        }

        // Marks the app as set up, so SKU-details results from now on switch queries back on.
        mIsAppSetup = true;

        if (canPurchase()) {
            // Cached details are handed over directly on the caller's thread; with none cached, a
            // request is sent and its result arrives in onSkuDetailsResponse.
            List<SkuDetails> infoArr = mHelper.getSkuDetails();
            if (infoArr.isEmpty()) {
                mHelper.querySkuDetails();
            } else {
                handleSkuDetails(infoArr);
            }
        }
    }

    public void restore() {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, "restore()...");
        }

        // Sends a purchase query even if mIsQueryPurchase or mIsQueryEnabled would stop query()
        // from sending one.
        if (canPurchase()) {
            mHelper.queryPurchases();
        } else {
            showPurchaseErrorTipsDialog();
        }
    }

    public void restoreTransaction() {
        restore();
    }


    //测试接口===============================================================
    public void testClearNoAd() {
        UiUtil.toast("测试接口 => 清理去广告&非消费类型...");

        // Clearing the registered info and the non-consumable list and setting the auto type to
        // None means re-queried one-time purchases are all consumed and none turns no-ad on.
        mTestModel = true;
        mPurchaseInfo = null;
        mNonConsumedSkus = null;
        mAutoNoAdType = DDIapType.None;
        // Both the cache and the stored flag are reset, so isNoAD returns false at once.
        mNoAd = 0;

        SharedPreferences.Editor e = AppContext.getInstance().getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        e.putBoolean(KEY_NOAD, false);
        e.apply();

        if (mHelper != null) {
            mHelper.queryPurchases();
        }
    }

    /**
     * Builds a PURCHASED record locally with empty order id and token, runs the same no-ad rules
     * as handlePurchases, and reports it finished without consuming or acknowledging it.
     */
    public void testHandlePurchase(String sku) {
        DDIapInfo info = getIapInfo(sku);

        String demoStr = String.format(Locale.US, "{\"orderId\": \"%s\"," + "\"packageName\": \"%s\"," + "\"productId\": \"%s\"," + "\"purchaseTime\": %d," + "\"purchaseState\": %d," + "\"purchaseToken\": \"%s\"," + "\"autoRenewing\": %b}", "", AppContext.getContext().getPackageName(), sku, System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED, "", isSubscriptions(sku));

        Purchase pay = null;
        try {
            pay = new Purchase(demoStr, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!isNoAD()) {
            if (info != null) {
                if (info.isNoAd()) {
                    setNoAD();
                }
            } else {
                if (DDIapType.None != mAutoNoAdType) {
                    // The subscription test uses the SKU, not the purchase, because the record is
                    // built here.
                    if (DDIapType.All == mAutoNoAdType || (DDIapType.Subscription == mAutoNoAdType && isSubscriptions(sku)) || (DDIapType.NonSubscription == mAutoNoAdType && !isSubscriptions(sku))) {
                        setNoAD();
                    }
                }
            }
        }

        if (sku.equals(mCurrentSku)) {
            mCurrentSku = null;
        }

        if (mCallback != null) {
            mCallback.onIapPurchaseDidFinish(pay);
        }
    }

    /**
     * Static, so it applies to the singleton and affects only purchase().
     */
    public static void setDebug(boolean aFlag) {
        iapDebug = aFlag;
    }
}
