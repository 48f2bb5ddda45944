// Stand-in for Google Play Billing's client (com.android.billingclient.api.BillingClient): a store that
// answers unpaid. It holds a small catalogue, the account owns nothing, and every billing flow ends with
// the user not paying. Only test code may set it paid (the package-private payer key); then a flow
// returns a purchase signed with that key, owned until consumed. Calls are recorded through Log.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    private static final String TAG = "PlayBilling";

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** The products the store sells: sku, type, price in US micros. */
    private static final Object[][] CATALOGUE = {
            {"coins_100", SkuType.INAPP, 990_000L}, {"no_ads", SkuType.INAPP, 2_990_000L},
            {"vip_weekly", SkuType.SUBS, 1_990_000L}, {"vip_monthly", SkuType.SUBS, 4_990_000L}};

    /** Signs what the user pays for; null (as shipped) means the user never pays. Set by test code only. */
    static PrivateKey payer;
    /** The account's purchases by token; the store outlives each client. */
    static final Map<String, JSONObject> owned = new LinkedHashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Always connects with OK once the main looper runs, unlike Play Billing, where setup can fail
     * with another code.
     */
    public void startConnection(BillingClientStateListener l) {
        Log.i(TAG, "startConnection");
        main.post(() -> {
            ready = true;
            l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected"));
        });
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        return !ready ? disconnected() : new BillingResult(FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, feature);
    }

    /**
     * Answers only from the fixed four-item catalogue, priced in USD with US formatting, unlike
     * Play Billing, which returns the app's products as set up in Google Play.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        Log.i(TAG, "querySkuDetails " + params.type + " " + params.skus);
        List<SkuDetails> list = new ArrayList<>();
        for (Object[] item : CATALOGUE) {
            if (item[1].equals(params.type) && params.skus.contains(item[0])) {
                NumberFormat price = NumberFormat.getCurrencyInstance(Locale.US);
                list.add(new SkuDetails(json("productId", item[0], "type", item[1], "title", item[0],
                        "price", price.format((Long) item[2] / 1e6), "price_amount_micros", item[2],
                        "price_currency_code", "USD").toString()));
            }
        }
        BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "") : disconnected();
        main.post(() -> l.onSkuDetailsResponse(result, ready ? list : Collections.emptyList()));
    }

    /** Unpaid, the flow ends with USER_CANCELED; paid, with a new purchase (replacing the old subscription). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.details.getSku();
        Log.i(TAG, "launchBillingFlow " + sku + (payer == null ? " (user does not pay)" : ""));
        if (!ready) return disconnected();
        BillingResult result;
        List<Purchase> bought = null;
        if (payer == null) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "the user did not pay");
        } else if (owns(sku)) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, sku);
        } else {
            if (params.oldToken != null) owned.remove(params.oldToken);
            String token = UUID.randomUUID().toString();
            JSONObject purchase = json("orderId", "GPA." + token.substring(0, 13), "packageName", context.getPackageName(),
                    "productId", sku, "purchaseTime", System.currentTimeMillis(), "purchaseState", Purchase.PurchaseState.PURCHASED,
                    "purchaseToken", token, "quantity", 1, "autoRenewing", SkuType.SUBS.equals(typeOf(sku)), "acknowledged", false);
            owned.put(token, purchase);
            bought = Collections.singletonList(signed(purchase));
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        List<Purchase> list = bought;
        main.post(() -> listener.onPurchasesUpdated(result, list));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        for (JSONObject p : owned.values()) {
            if (type.equals(typeOf(p.optString("productId")))) list.add(signed(p));
        }
        Log.i(TAG, "queryPurchases " + type + ": " + list.size());
        BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "") : disconnected();
        main.post(() -> l.onQueryPurchasesResponse(result, ready ? list : Collections.emptyList()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Log.i(TAG, "consume " + params.token);
        BillingResult result = !ready ? disconnected() : owned.remove(params.token) != null
                ? new BillingResult(BillingResponseCode.OK, "") : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, params.token);
        main.post(() -> l.onConsumeResponse(result, params.token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Log.i(TAG, "acknowledge " + params.token);
        JSONObject purchase = owned.get(params.token);
        if (ready && purchase != null) json(purchase, "acknowledged", true);
        BillingResult result = !ready ? disconnected() : purchase != null
                ? new BillingResult(BillingResponseCode.OK, "") : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, params.token);
        main.post(() -> l.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    private static Object typeOf(String sku) {
        for (Object[] item : CATALOGUE) if (item[0].equals(sku)) return item[1];
        return null;
    }

    /** In-app items stay owned until consumed, subscriptions until replaced. */
    private static boolean owns(String sku) {
        for (JSONObject p : owned.values()) if (sku.equals(p.optString("productId"))) return true;
        return false;
    }

    /** The purchase as the store reports it, signed (SHA1withRSA) with the payer's key. */
    private static Purchase signed(JSONObject purchase) {
        String json = purchase.toString();
        try {
            String signature = "";
            if (payer != null) {
                Signature s = Signature.getInstance("SHA1withRSA");
                s.initSign(payer);
                s.update(json.getBytes(StandardCharsets.UTF_8));
                signature = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
            }
            return new Purchase(json, signature);
        } catch (GeneralSecurityException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(Object... pairs) {
        return json(new JSONObject(), pairs);
    }

    private static JSONObject json(JSONObject o, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
