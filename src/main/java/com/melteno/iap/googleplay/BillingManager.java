/*
 * Drives a Play Billing client in a fixed order: connect, then query owned purchases and sku
 * details, launch purchase flows, and consume or acknowledge what was bought. Sku details from the
 * queries are cached by sku, and that cache decides a sku's type and what a flow buys, so
 * querySkuDetails must finish before launchBillingFlow. Owned subscriptions are kept by sku from
 * queries and flows, so that a later flow can name one to replace. All results, including
 * failures, come back through the single BillingUpdatesListener.
 */
package com.melteno.iap.googleplay;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melteno.common.AppContext;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to Play Billing for DDIap: connection, purchase and sku detail queries, billing flows,
 * consume and acknowledge. Every purchase the store reports must carry a signature that verifies
 * against the app's public key; others are dropped. Results reach the BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    static final String TAG = "BillingManager";

    /**
     * onPurchasesUpdated serves both purchase queries and billing flows, so the callback alone
     * does not tell a receiver which one produced it.
     */
    public interface BillingUpdatesListener {
        void onBillingSetupFinished();

        void onConsumePurchase(Purchase aPurchase, BillingResult aResult);

        void onAcknowledgePurchase(Purchase aPurchase, BillingResult aResult);

        /**
         * For an OK result with a list, aInfoArr holds only purchases whose signature verified; a
         * flow that could not start delivers null.
         */
        void onPurchasesUpdated(BillingResult aResult, List<Purchase> aInfoArr);

        /**
         * The list gathers in-app details and then subscription details; if the subscription query
         * fails, the in-app details already gathered still arrive with the failing result.
         */
        void onSkuDetailsResponse(BillingResult aResult, List<SkuDetails> aInfoArr);
    }

    private final BillingClient mClient;
    private final BillingUpdatesListener mListener;
    private final String mPublicKey;
    private final List<String> mInAppSkus;
    private final List<String> mSubsSkus;
    /**
     * Filled by querySkuDetails and never cleared, so a sku missing from a later answer keeps its
     * old details.
     */
    private final Map<String, SkuDetails> mSkuDetails = new LinkedHashMap<>();
    /** Owned subscriptions by sku, from the last purchase query and the flows since. */
    private final Map<String, Purchase> mSubscriptions = new LinkedHashMap<>();
    /** The subscription the running flow replaces. */
    private String mReplacedSku;

    /**
     * Null sku lists become empty, so the queries and isSubscriptions never see null.
     */
    public BillingManager(Context aContext, BillingUpdatesListener aListener, String aPublicKey, List<String> aInAppSkus, List<String> aSubsSkus) {
        mListener = aListener;
        mPublicKey = aPublicKey;
        mInAppSkus = aInAppSkus != null ? aInAppSkus : Collections.emptyList();
        mSubsSkus = aSubsSkus != null ? aSubsSkus : Collections.emptyList();
        // The client sends flow results to onPurchasesUpdated of this object.
        mClient = BillingClient.newBuilder(aContext).setListener(this).build();
    }

    /**
     * The listener hears every setup result; aOnConnected runs only once the service is connected.
     */
    public void startServiceConnection(Runnable aOnConnected) {
        mClient.startConnection(result -> {
            log("onBillingSetupFinished:" + result);
            mListener.onBillingSetupFinished();
            if (result.getResponseCode() == BillingResponseCode.OK && aOnConnected != null) {
                aOnConnected.run();
            }
        });
    }

    public void destroy() {
        mClient.endConnection();
    }

    public boolean isBillingSupported() {
        return mClient.isReady();
    }

    /**
     * Asked synchronously each time; the two query methods use it to decide whether to run their
     * subscription half.
     */
    public boolean isSubscriptionSupported() {
        return mClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingResponseCode.OK;
    }

    /** Known details decide; before they arrive, the subscription sku list does. */
    public boolean isSubscriptions(String aSku) {
        // Example: a sku on the subscription list that the store returns with type inapp counts as
        // in-app once its details are cached.
        SkuDetails details = mSkuDetails.get(aSku);
        return details != null ? SkuType.SUBS.equals(details.getType()) : mSubsSkus.contains(aSku);
    }

    /**
     * Only the first sku decides, so the purchase must list at least one sku.
     */
    public boolean isSubscriptions(Purchase aPurchase) {
        return isSubscriptions(aPurchase.getSkus().get(0));
    }

    public SkuDetails getSkuDetails(String aSku) {
        return mSkuDetails.get(aSku);
    }

    /**
     * A copy, in the order the details were first cached; changing it leaves the cache alone.
     */
    public List<SkuDetails> getSkuDetails() {
        return new ArrayList<>(mSkuDetails.values());
    }

    /** Null when no subscription is owned. */
    public Purchase[] getSubscriptions() {
        return mSubscriptions.isEmpty() ? null : mSubscriptions.values().toArray(new Purchase[0]);
    }

    /**
     * Owned in-app purchases, then subscriptions where supported, go to the listener as one OK
     * update. A failed query is only logged.
     */
    public void queryPurchases() {
        // The subscription query runs inside the in-app callback, so one update carries both. A
        // failed in-app query, or a device without subscription support, ends the chain here.
        mClient.queryPurchasesAsync(SkuType.INAPP, (inAppResult, inApp) -> {
            if (inAppResult.getResponseCode() != BillingResponseCode.OK || !isSubscriptionSupported()) {
                onQueryPurchases(inAppResult, inApp, null);
            } else {
                // The subscription result is the one reported, so a failed subscription query
                // drops the in-app purchases as well.
                mClient.queryPurchasesAsync(SkuType.SUBS, (subsResult, subs) -> onQueryPurchases(subsResult, inApp, subs));
            }
        });
    }

    private void onQueryPurchases(BillingResult aResult, List<Purchase> aInApp, List<Purchase> aSubs) {
        // A failure reaches only the log, not the listener, and leaves mSubscriptions unchanged.
        if (aResult.getResponseCode() != BillingResponseCode.OK) {
            Log.w(TAG, "queryPurchases:" + aResult);
            return;
        }
        List<Purchase> purchases = verified(aInApp);
        // aSubs is null when subscriptions were not queried, and then the owned set from before
        // stays. A successful query replaces the whole set, so a subscription that is no longer
        // returned disappears.
        if (aSubs != null) {
            mSubscriptions.clear();
            for (Purchase sub : verified(aSubs)) {
                mSubscriptions.put(sub.getSkus().get(0), sub);
                // The listener gets in-app purchases first, then subscriptions; verified returns a
                // fresh list, so adding to it is allowed.
                purchases.add(sub);
            }
        }
        mListener.onPurchasesUpdated(aResult, purchases);
    }

    /** In-app details, then subscription details where supported, go to the listener as one list. */
    public void querySkuDetails() {
        querySkuDetails(SkuType.INAPP, mInAppSkus, new ArrayList<>(), (result, all) -> {
            // Subscription details are fetched only after a successful in-app query, when
            // subscription skus exist and the device supports them.
            if (result.getResponseCode() == BillingResponseCode.OK && !mSubsSkus.isEmpty() && isSubscriptionSupported()) {
                querySkuDetails(SkuType.SUBS, mSubsSkus, all, mListener::onSkuDetailsResponse);
            } else {
                mListener.onSkuDetailsResponse(result, all);
            }
        });
    }

    private void querySkuDetails(String aType, List<String> aSkus, List<SkuDetails> aAll, SkuDetailsResponseListener aDone) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(aSkus).setType(aType).build();
        mClient.querySkuDetailsAsync(params, (result, details) -> {
            // A failed or empty answer adds nothing but still calls aDone, so each chain reports
            // exactly once.
            if (result.getResponseCode() == BillingResponseCode.OK && details != null) {
                for (SkuDetails d : details) {
                    mSkuDetails.put(d.getSku(), d);
                }
                aAll.addAll(details);
            }
            aDone.onSkuDetailsResponse(result, aAll);
        });
    }

    public void launchBillingFlow(Activity aActivity, String aSku) {
        launchBillingFlow(aActivity, aSku, null);
    }

    /**
     * With aOldSku, the subscription owned under it is replaced by aSku; when none is owned the
     * flow is a plain purchase of aSku. A flow that cannot start is reported as a failed update.
     */
    public void launchBillingFlow(Activity aActivity, String aSku, String aOldSku) {
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails.get(aSku));
        // Only a subscription recorded by the last purchase query or by a flow can be replaced; an
        // unknown aOldSku falls back to a plain purchase.
        Purchase old = aOldSku != null ? mSubscriptions.get(aOldSku) : null;
        if (old != null) {
            params.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(old.getPurchaseToken()).build());
        }
        // Remembered for onPurchasesUpdated, which removes the replaced entry; a plain purchase
        // clears any value left by an earlier flow.
        mReplacedSku = old != null ? aOldSku : null;
        BillingResult result = mClient.launchBillingFlow(aActivity, params.build());
        // Only a flow that fails to start is reported here; its purchases arrive later through
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingResponseCode.OK) {
            mListener.onPurchasesUpdated(result, null);
        }
    }

    /** The result of a billing flow. */
    @Override
    public void onPurchasesUpdated(BillingResult aResult, List<Purchase> aPurchases) {
        // Non-OK results reach the listener with their list as given.
        if (aResult.getResponseCode() == BillingResponseCode.OK && aPurchases != null) {
            aPurchases = verified(aPurchases);
            for (Purchase purchase : aPurchases) {
                if (isSubscriptions(purchase)) {
                    // Cleared with the first subscription in the result, so a second subscription
                    // in the same list does not remove anything more. Example: replacing monthly
                    // with yearly removes monthly and records yearly.
                    if (mReplacedSku != null) {
                        mSubscriptions.remove(mReplacedSku);
                        mReplacedSku = null;
                    }
                    mSubscriptions.put(purchase.getSkus().get(0), purchase);
                }
            }
        }
        mListener.onPurchasesUpdated(aResult, aPurchases);
    }

    public void consumeAsync(Purchase aPurchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(aPurchase.getPurchaseToken()).build();
        // The listener gets the original purchase, not the returned token, and hears failures too.
        mClient.consumeAsync(params, (result, token) -> mListener.onConsumePurchase(aPurchase, result));
    }

    public void ackAsync(Purchase aPurchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(aPurchase.getPurchaseToken()).build();
        mClient.acknowledgePurchase(params, result -> mListener.onAcknowledgePurchase(aPurchase, result));
    }

    /**
     * Returns a new mutable list even for null input, so callers may add to it.
     */
    private List<Purchase> verified(List<Purchase> aPurchases) {
        List<Purchase> list = new ArrayList<>();
        if (aPurchases != null) {
            for (Purchase purchase : aPurchases) {
                if (isSignatureValid(purchase)) {
                    list.add(purchase);
                } else {
                    Log.e(TAG, "signature does not verify, dropped:" + purchase.getOriginalJson());
                }
            }
        }
        return list;
    }

    /** SHA1withRSA over the purchase JSON, checked with the base64 X.509 public key; any fault fails it. */
    private boolean isSignatureValid(Purchase aPurchase) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            // A public key that is not valid base64 raises IllegalArgumentException, which is
            // caught below.
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            signature.update(aPurchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            // A wrong signature returns false, and a malformed one throws SignatureException,
            // which is a GeneralSecurityException; both count as invalid.
            return signature.verify(Base64.decode(aPurchase.getSignature(), Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "signature check failed:" + e);
            return false;
        }
    }

    /**
     * Info lines appear only when the app enables logging; the warnings and errors above are
     * always written.
     */
    private static void log(String aMessage) {
        if (AppContext.getInstance().isEnableLog()) {
            Log.i(TAG, aMessage);
        }
    }
}
