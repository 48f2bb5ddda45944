/*
 * Wraps an IUnityPurchase and renders it as a JSONObject under the key names held in the k*
 * constants. Order id, purchase token and original JSON are added only when non-null, and
 * autoRenewing only for subscriptions. toString pretty-prints the same object.
 */
package com.melteno.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPurchase {

    public static final String kSku = "productId";
    public static final String kSkuType = "itemType";
    public static final String kPurchaseTime = "purchaseTime";
    public static final String kQuantity = "quantity";
    public static final String kIsTestOrder = "isTestOrder";
    public static final String kOrderId = "orderId";
    public static final String kPurchaseToken = "purchaseToken";
    public static final String kAutoRenewing = "autoRenewing";
    public static final String kOriginal = "original";

    public IUnityPurchase getPurchase() {
        return purchase;
    }

    private final IUnityPurchase purchase;

    public UnityPurchase(IUnityPurchase purchase) {
        this.purchase = purchase;
    }

    /**
     * A JSONException stops filling at the failing put, and the partly filled object is still
     * returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(kSku, purchase.getSku());
            json.put(kSkuType, purchase.getSkuType());
            json.put(kPurchaseTime, purchase.getPurchaseTime());
            json.put(kQuantity, purchase.getQuantity());
            json.put(kIsTestOrder, purchase.isTestOrder());
            if (purchase.getOrderId() != null) {
                json.put(kOrderId, purchase.getOrderId());
            }
            if (purchase.getPurchaseToken() != null) {
                json.put(kPurchaseToken, purchase.getPurchaseToken());
            }
            // Other SKU types leave out autoRenewing entirely rather than writing false.
            if (UnitySkuType.SUBSCRIPTION == purchase.getSkuType()) {
                json.put(kAutoRenewing, purchase.isAutoRenewing());
            }
            if (purchase.getOriginalJson() != null) {
                json.put(kOriginal, purchase.getOriginalJson());
            }
        } catch (JSONException e) {
            // ignore
        }

        return json;
    }

    @Override
    public String toString() {
        try {
            // Indents by four spaces, and returns "{}" if serializing fails.
            return toJSON().toString(4);
        } catch (JSONException e) {
            return "{}";
        }
    }
}
